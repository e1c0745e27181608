package com.evrevia.olelo.main

import android.app.Application
import android.webkit.WebView
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.Modifier
import app.TutorialAnchorPositionState
import app.core.FeatureFlags
import app.core.OleloApiFactory
import com.evrevia.olelo.api.BackendEnvironment
import com.evrevia.olelo.api.RemoteSource
import com.evrevia.olelo.callerid.CallerIdService
import com.evrevia.olelo.callhistory.HistoryFixture
import com.evrevia.olelo.callhistory.domain.AppCallDirection
import com.evrevia.olelo.callhistory.domain.AppCallStatus
import com.evrevia.olelo.callhistory.domain.CallHistoryItem
import com.evrevia.olelo.callhistory.domain.toEntity
import com.evrevia.olelo.compose.theme.OleloTheme
import com.evrevia.olelo.info.InformationalMessageBridge
import com.evrevia.olelo.info.WebViewWithoutFeatures
import com.evrevia.olelo.onboarding.agreements.data.AgreementRemediationService
import com.evrevia.olelo.testing.Windows
import com.evrevia.olelo.testing.await
import com.evrevia.olelo.testing.goOnline
import common.AppPreferences
import common.AppStatusCenter
import common.CallForwardingService
import common.FeatureFlagManager
import common.InAppBadgeHolder
import common.LinphonePreferences
import common.ScreenSharedState
import java.time.Instant
import kotlinx.coroutines.runBlocking
import o.AzureApiFactory
import o.DeviceInfo
import o.PhoneNumberFormatter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.linphone.settings.OleloPreferences
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, instrumentedPackages = ["androidx.webkit"], shadows = [WebViewWithoutFeatures::class])
class MainScreenDialogsTest {
    @get:Rule
    val backend = BackendEnvironment()

    private val history = HistoryFixture()

    @Test
    fun theDialogsComeOneAtATimeInTheirOrder() {
        val context = history.context
        backend.loggedInAccount()
        goOnline(context)
        FeatureFlags.init(context)
        FeatureFlags.applyRemoteValues(mapOf(
            FeatureFlagManager.AGREEMENT_VARIATIONS to
                """[{"agreement":"eula","bottom_button":"remind_me_later","title":"Our license has changed","valid_versions":[1]}]""",
            MainScreenViewModel.KEY_INFO_MESSAGE to """{"id":"spring","url":"https://example.test/spring.html"}""",
        ))
        val prefs = AppPreferences(context)
        val remediation = AgreementRemediationService(
            context, AzureApiFactory(backend.builder), FeatureFlagManager(context), prefs, history.workManager, RemoteSource(DeviceInfo(context)),
        )
        // The backend holds no accepted version of the license yet.
        runBlocking { remediation.retrieveStateByType("eula") }
        // A call of twelve seconds that ended two seconds ago, as the call log recorded it.
        val callLogs = history.callLogsService
        val now = Instant.now()
        runBlocking {
            history.db.getCallLogDao().upsert(
                CallHistoryItem.CallLogItem(
                    "call-1", "sip:5550100001@sip.example.test", "sip:5550100123@sip.example.test", AppCallDirection.OUTGOING,
                    startTime = now.minusSeconds(15), endTime = now.minusSeconds(2), connectTime = now.minusSeconds(14), status = AppCallStatus.SUCCESS,
                ).toEntity(),
            )
        }

        val viewModel = MainScreenViewModel(
            context, ScreenSharedState(), backend.authData, InAppBadgeHolder(), OleloPreferences(context), prefs,
            TutorialAnchorPositionState(), AppStatusCenter(emptySet()), remediation, callLogs,
            CallerIdService(LinphonePreferences(context, prefs), OleloApiFactory(backend.builder), PhoneNumberFormatter()),
            CallForwardingService(context, backend.authData, prefs),
        )
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent {
            OleloTheme {
                MainScreen(
                    Modifier, viewModel, true, {}, {}, {}, {}, viewModel::onCallEnded, {},
                    viewModel::onConfirmAgreement, viewModel::onDeclineAgreement, viewModel::onInfoMessageButtonTapped, {},
                ) {}
            }
        }

        // The caller-ID state and the call to rate come from the backend and the call log.
        viewModel.uiState.await { it.hasCallerIdPrompt && it.callRatingCallId != null }
        val shown = mutableListOf<String>()
        fun next(): String {
            history.waitUntil { dialogTitle() != shown.lastOrNull() && dialogTitle() != null }
            return dialogTitle()!!.also { shown += it }
        }
        next()
        Windows.click("Not now")
        next()
        Windows.click("I accept")
        next()
        val page = Windows.find(WebView::class.java)!!
        (shadowOf(page).getJavascriptInterface("InformationalMessageBridge") as InformationalMessageBridge)
            .onButtonTapped("primary", "closeMessage", "close")
        next()
        Windows.click("Not now")
        next()
        Windows.click("Save")
        history.waitUntil { dialogTitle() == null }

        assertEquals(
            listOf("Show your mobile number", "Our license has changed", "informational message", "Get your mobile calls here", "Rate your call"),
            shown,
        )
        assertTrue(history.workManager.getWorkInfosForUniqueWork("send-agreement-signature-eula").get().isNotEmpty())
        history.waitUntil { runBlocking { callLogs.get(preferCache = false) }.single().rating == 3 }
        assertTrue(history.workManager.getWorkInfosForUniqueWork("set-call-rating_call-1").get().isNotEmpty())
    }

    /** The title of the dialog on screen ("informational message" for the bare web page), or null. */
    private fun dialogTitle(): String? {
        val texts = Windows.texts()
        return listOf("Show your mobile number", "Our license has changed", "Get your mobile calls here", "Rate your call")
            .firstOrNull { it in texts }
            ?: "informational message".takeIf { Windows.find(WebView::class.java) != null }
    }
}
