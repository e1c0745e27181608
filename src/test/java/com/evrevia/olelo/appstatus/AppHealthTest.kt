/*
 * Tests AppHealthScreenViewModel over a real CallerIdService and an AppStatusCenter that holds one
 * hand-driven check. The Connecting check stays unmet until connect() notifies its registered
 * listener, and the health state then moves from POOR to FAIR. A posted support chat event appears
 * in the list. After more help is requested, tapping that event leads to the support chat route
 * and leaves the state PERFECT. The fake navigator in the shared state records every route, so the
 * test can read where the model went.
 */
package com.evrevia.olelo.appstatus

import android.app.Application
import app.core.OleloApiFactory
import com.evrevia.olelo.api.BackendEnvironment
import com.evrevia.olelo.appstatus.checks.AppHealthState
import com.evrevia.olelo.appstatus.checks.AppStatusCheck
import com.evrevia.olelo.callerid.CallerIdService
import com.evrevia.olelo.main.ScreenSharedStateType
import com.evrevia.olelo.testing.await
import common.AppPreferences
import common.AppStatusCenter
import common.LinphonePreferences
import common.ScreenSharedState
import common.StatusChangeListener
import common.StatusCheck
import o.AppNavigator
import o.PhoneNumberFormatter
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AppHealthTest {
    @get:Rule
    val backend = BackendEnvironment()

    /** A connection that is still being set up until connect() is called. */
    private class Connecting : StatusCheck {
        // Set by register; connect() reports through it and does nothing if register was never
        // called.
        private var listener: StatusChangeListener? = null
        private var inProgress = true
        override val status: AppStatusCheck = AppStatusCheck.Connection.Progress
        override val isSatisfied = false
        override fun register(listener: StatusChangeListener) {
            this.listener = listener
        }
        // Reports whether the check is still in progress: true until connect().
        override fun invoke() = inProgress
        fun connect() {
            inProgress = false
            // Passes false, the value invoke returns from now on.
            listener?.onStatusChanged(status, false)
        }
    }

    /**
     * Every destination the model navigates to, in order.
     */
    private val routes = mutableListOf<String>()
    private val shared = ScreenSharedState().apply {
        put(ScreenSharedStateType.NAV_CONTROLLER, object : AppNavigator {
            override fun navigate(destination: String) {
                routes += destination
            }
            override fun navigateBack() {}
        })
    }

    @Test
    fun checksShowUntilMetAndHelpWithASupportReplyWaitingOpensTheChat() {
        backend.loggedInAccount()
        val app = RuntimeEnvironment.getApplication()
        val callerId = CallerIdService(LinphonePreferences(app, AppPreferences(app)), OleloApiFactory(backend.builder), PhoneNumberFormatter())
        val connecting = Connecting()
        // The center holds only this one check, so its progress alone decides the health state.
        val center = AppStatusCenter(setOf(connecting))
        val model = AppHealthScreenViewModel(callerId, center, shared)

        model.onStart()
        model.onFocusChanged(true)
        // While the connection is still in progress, the health state is POOR once events are
        // listed.
        assertEquals(AppHealthState.POOR, model.uiState.await { it.events.isNotEmpty() }.healthState)

        connecting.connect()
        center.post(AppStatusCheck.SystemEvent.SupportChat)
        // After connect, the support chat is the only listed event and the health state is FAIR.
        assertEquals(listOf(AppStatusCheck.SystemEvent.SupportChat), model.uiState.await { it.healthState == AppHealthState.FAIR }.events)
        model.onMoreHelpNeededTapped()
        // The tap goes through the center; with more help requested just before, it leads to the
        // support_chat route and clears the event.
        center.onEventTapped(AppStatusCheck.SystemEvent.SupportChat)
        model.uiState.await { it.healthState == AppHealthState.PERFECT }

        assertEquals(listOf("support_chat"), routes)
        // onStop pairs with the onStart above.
        model.onStop()
    }
}
