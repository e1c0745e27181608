package com.evrevia.olelo.settings

import androidx.appcompat.app.AppCompatDelegate
import com.evrevia.olelo.testing.AppStart
import common.AppPreferences
import common.LinphonePreferences
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.linphone.settings.OleloPreferences
import org.linphone.settings.OleloThemeMode
import org.robolectric.RobolectricTestRunner

/** The jobs of the settings pages, run from the program's start through their screens. */
@RunWith(RobolectricTestRunner::class)
class SettingsJobsFromStartTest {
    @get:Rule
    val start = AppStart()

    @Test
    fun aChoiceOnTheSettingsScreenIsStored() {
        val main = start.signIn()
        start.navigateTo(main, "settings")
        val prefs = LinphonePreferences(start.app, AppPreferences(start.app))
        start.click("Use the device ringtone toggle")
        start.waitUntil { prefs.useDeviceRingtone() }
        start.click("mode Dark")
        start.waitUntil { OleloPreferences(start.app).themeMode() == OleloThemeMode.DARK }
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        // The night mode is a static of the test JVM: later tests start as a new process would.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_UNSPECIFIED)
    }
}
