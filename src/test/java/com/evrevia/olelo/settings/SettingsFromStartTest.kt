package com.evrevia.olelo.settings

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.state.ToggleableState
import app.core.FeatureFlags
import androidx.work.ListenableWorker
import androidx.work.WorkManager
import app.core.OleloApiFactory
import com.evrevia.olelo.OleloApplication
import com.evrevia.olelo.lifecycle.runEnqueued
import com.evrevia.olelo.testing.AppStart
import com.evrevia.olelo.testing.Windows
import common.FeatureFlagManager
import java.io.File
import o.LogStorage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.linphone.settings.OleloPreferences
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

/** The settings screen's jobs from the program's start (the theme mode is left alone: its night mode is a static of the JVM). */
@RunWith(RobolectricTestRunner::class)
class SettingsFromStartTest {
    @get:Rule
    val start = AppStart()

    private fun node(description: String) = Windows.nodes().first { description in it.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty() }

    private fun isOn(description: String): Boolean? = node(description).config.getOrNull(SemanticsProperties.ToggleableState)?.let { it == ToggleableState.On }

    @Test
    fun choicesAreStoredAndShownAgainTheCaptionLanguageIsSetAtTheBackendAndTheLogsAreSentAndCleared() {
        // Remote configuration has arrived (as AppAnalytics.setupRemoteConfig hands it on): the log controls show.
        FeatureFlags.applyRemoteValues(mapOf(FeatureFlagManager.LOGS_UPLOAD_TARGET to start.backend.server.baseUrl() + "api/logs"))
        val main = start.signIn()
        start.navigateTo(main, "settings")
        val toggles = listOf("Use the device ringtone", "Show my captions", "Save call transcripts", "Haptic feedback", "Blink the flashlight on incoming calls")
            .map { "$it toggle" }
        start.waitUntil { toggles.all { isOn(it) != null } }
        val before = toggles.map { isOn(it)!! }
        toggles.forEach { start.click(it) }
        // Firebase started with the app, so the toggles' events reach analytics with their parameters.
        val ringtone = "name=toggle use ringtone, extra=${if (before[0]) "disable" else "enable"}"
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").any { it.msg.startsWith("event ui_button_tapped") && ringtone in it.msg })
        start.click("bubble style 2")
        val size = OleloPreferences(start.app).captionsFontSize()
        // One step up the caption size slider, as a drag or an accessibility service moves it.
        val slider = node("font slider").config
        slider[SemanticsActions.SetProgress].action?.invoke(slider[SemanticsProperties.ProgressBarRangeInfo].current + 1)
        start.click("spanish button")

        // Read back: the screen opened again shows what was stored.
        start.navigateTo(main, "home")
        start.navigateTo(main, "settings")
        start.waitUntil { toggles.map { isOn(it) } == before.map { !it } }
        assertEquals(2, OleloPreferences(start.app).captionStyle())
        assertNotEquals(size, OleloPreferences(start.app).captionsFontSize())
        val api = OleloApiFactory(start.backend.builder).create()
        start.waitUntil { api.getRecoLanguage().execute().body()!!.recoLanguage == "es-US" }

        // The log files are written in the background: there is one to clear.
        val logs = File(LogStorage.getLogDirPath(start.app))
        start.waitUntil { logs.listFiles().orEmpty().any { it.length() > 0 } }
        // Sent: the upload the app enqueues reaches the backend stand-in.
        start.click("send logs button")
        start.waitUntil { WorkManager.getInstance(start.app).getWorkInfosForUniqueWork("logs-send-worker").get().isNotEmpty() }
        assertEquals(ListenableWorker.Result.success(), (start.app as OleloApplication).runEnqueued("logs-send-worker"))
        start.waitUntil { "Logs sent" in start.texts() }
        val sizes = logs.listFiles().orEmpty().associateWith { it.length() }
        start.click("clear logs button")
        // Gone (the logger may start a file again with its next line).
        start.waitUntil { sizes.all { (file, size) -> !file.exists() || file.length() < size } }
    }
}
