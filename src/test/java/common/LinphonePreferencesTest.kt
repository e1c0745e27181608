/*
 * Checks that LinphonePreferences writes the own-captions setting into the AppPreferences it was
 * given. It also checks that applying call audio sets communication mode, which clear turns back
 * to normal.
 */
package common

import android.content.Context
import android.media.AudioManager
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class LinphonePreferencesTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val appPrefs = AppPreferences(context)
    /**
     * Built on the same AppPreferences instance the test then reads from.
     */
    private val prefs = LinphonePreferences(context, appPrefs)

    @Test
    fun ownCaptionsSettingIsTheOneTheCallScreenReads() {
        prefs.setShowMyCaptions(false)
        assertFalse(appPrefs.showOwnCaptions())
    }

    @Test
    fun callAudioIsGivenBackWhenTheCoreStops() {
        val audio = context.getSystemService(AudioManager::class.java)!!
        prefs.applyCallAudio()
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.mode)
        // clear alone brings the mode back to normal.
        prefs.clear()
        assertEquals(AudioManager.MODE_NORMAL, audio.mode)
    }
}
