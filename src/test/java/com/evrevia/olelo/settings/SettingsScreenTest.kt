/*
 * Drives SettingsScreenViewModel directly, with real preference stores, a WorkManager built for
 * the test and a language manager pointed at the backend rule. settings() builds a new view model
 * and calls onStart on every use, so a second instance shows what the first one stored. One test
 * sets choices and reads them back, including the held redirection role and AppCompat's night
 * mode. The other clears the log folder, then sends logs with no upload target and expects a
 * failure.
 */
package com.evrevia.olelo.settings

import android.app.Application
import android.app.role.RoleManager
import androidx.appcompat.app.AppCompatDelegate
import androidx.work.Configuration
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.close
import app.core.OleloApiFactory
import com.evrevia.olelo.LanguageManager
import com.evrevia.olelo.api.BackendEnvironment
import com.evrevia.olelo.testing.await
import common.Analytics
import common.AppPreferences
import common.CallRedirectPreferences
import common.FeatureFlagManager
import common.LinphonePreferences
import common.PipFlag
import common.ScreenSharedState
import common.ThemeController
import core.OleloPreAuthApiFactory
import java.io.File
import o.LogStorage
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.linphone.settings.OleloPreferences
import org.linphone.settings.OleloThemeMode
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SettingsScreenTest {
    @get:Rule
    val backend = BackendEnvironment()
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Built directly, with its process name set to the package name. It is handed to
     * SettingsService and closed after each test.
     */
    private val workManager = WorkManagerImpl(app, Configuration.Builder().setDefaultProcessName(app.packageName).build())
    /**
     * Lazy, so backend.builder is read only when a test first needs it, after the rule has run.
     */
    private val languages by lazy { LanguageManager(OleloApiFactory(backend.builder), OleloPreAuthApiFactory(backend.builder)) }

    @After
    fun close() = workManager.close()

    /**
     * Nothing is shared between instances except what the preference stores persist.
     */
    private fun settings(): SettingsScreenViewModel {
        val flags = FeatureFlagManager(app)
        val appPrefs = AppPreferences(app)
        val prefs = OleloPreferences(app)
        return SettingsScreenViewModel(
            flags, LinphonePreferences(app, appPrefs), prefs, CallRedirectPreferences(app), languages, ThemeController(prefs),
            PipFlag(app, appPrefs), SettingsService(app, flags, workManager, languages), Analytics, ScreenSharedState(),
        ).apply { onStart() }
    }

    /** The choices the from-start test leaves alone: full screen, picture-in-picture, theme mode, call redirection role. */
    @Test
    fun everyChoiceIsStoredAndReadBack() {
        settings().apply {
            onShowIncomingCallsInFullScreenToggled(false)
            onUsePipToggled(false)
            onThemeModeChanged(OleloThemeMode.DARK)
        }
        // The role is granted after the first model has run and before the second model reads its
        // state. state.callRedirection then reflects the role the system reports.
        shadowOf(app.getSystemService(RoleManager::class.java)).addHeldRole(RoleManager.ROLE_CALL_REDIRECTION)

        // A new model reads the stored choices back instead of keeping the first model's memory of
        // them.
        val state = settings().uiState.value
        assertEquals(listOf(false, false), listOf(state.fullScreenIncomingCall, state.pip))
        assertEquals(OleloThemeMode.DARK, state.themeMode)
        assertTrue(state.callRedirection)
        // Choosing DARK also changes AppCompat's global default night mode, not only the stored
        // preference.
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        // The night mode is a static of the test JVM: later tests start as a new process would.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_UNSPECIFIED)
    }

    @Test
    fun clearLogsEmptiesTheLogFolderAndSendingWithoutAnUploadTargetFails() {
        // mkdirs makes the log folder if no earlier run left one.
        val log = File(LogStorage.getLogDirPath(app), "app.log").apply { parentFile!!.mkdirs(); writeText("line") }
        val model = settings()

        model.onClearLogsTapped()
        model.onSendLogsTapped()

        // Checked with no wait, so clearing must have finished by the time onClearLogsTapped
        // returns.
        assertFalse(log.exists())
        // await waits for the asynchronous send to set a result, which must be a failure.
        assertTrue(model.uiState.await { it.logsUploadResult != null }.logsUploadResult!!.isFailure)
    }
}
