/*
 * Shows the voicemail list screen and keeps its view model in step with the host lifecycle.
 * Content obtains the view model for the back stack entry, renders the list, and adds a lifecycle
 * observer through a DisposableEffect keyed on the lifecycle owner. On each start the observer
 * calls the view model's onStart and registers a local broadcast receiver. On stop it calls onStop
 * and unregisters that receiver. While the screen is started, each notifyUpdated call makes the
 * receiver refresh the list.
 */
package com.evrevia.olelo.voicemail.list

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.compose.foundation.background
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.navigation.NavBackStackEntry
import com.evrevia.olelo.voicemail.VoicemailsScreen
import com.evrevia.olelo.voicemail.VoicemailsScreenViewModel
import common.ScreenController as ComposeScreen
import app.core.Logger
import common.ThemeAccess
import java.lang.ref.WeakReference

class VoicemailListScreenController : ComposeScreen {

    /**
     * Held weakly so the receiver does not keep the view model reachable. If the view model has
     * been collected, the refresh is skipped.
     */
    private var viewModelRef: WeakReference<VoicemailsScreenViewModel>? = null

    private val viewModel: VoicemailsScreenViewModel? get() = viewModelRef?.get()

    /**
     * Set on every composition of Content and read by observeLifecycle, so Content must run before
     * the observer is added or removed.
     */
    private lateinit var lifecycleOwner: LifecycleOwner

    private val updatesReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            Logger.i("[voicemail] voicemails-updated event received. refreshing list")
            viewModel?.refresh()
        }
    }

    @Composable
    override fun Content(backStackEntry: NavBackStackEntry) {
        val context = LocalContext.current
        val viewModel: VoicemailsScreenViewModel = hiltViewModel(backStackEntry)
        // Reassigned on every recomposition, so the receiver always refreshes the view model most
        // recently obtained.
        viewModelRef = WeakReference(viewModel)

        lifecycleOwner = LocalLifecycleOwner.current

        VoicemailsScreen(
            modifier = Modifier.background(ThemeAccess.current.background),
            viewModel = viewModel
        )

        // The observer below always calls the latest callbacks without restarting the effect
        val onViewModelStart = rememberUpdatedState(remember(viewModel) { viewModel::onStart })
        val onViewModelStop = rememberUpdatedState(remember(viewModel) { viewModel::onStop })
        // Keyed on the lifecycle owner, so a new owner disposes the old observer and adds a fresh
        // one.
        DisposableEffect(lifecycleOwner) {

            observeLifecycle(
                context = context,
                onStart = onViewModelStart,
                onStop = onViewModelStop,
            )
        }
    }

    private fun DisposableEffectScope.observeLifecycle(
        context: Context,
        onStart: State<() -> Unit>,
        onStop: State<() -> Unit>
    ): DisposableEffectResult {
        // Registration happens on start and unregistration on stop, so the receiver gets
        // broadcasts only in between.
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_START -> {
                    onStart.value()
                    LocalBroadcastManager.getInstance(context)
                        .registerReceiver(updatesReceiver, IntentFilter(VOICEMAILS_UPDATED_ACTION))
                }

                Lifecycle.Event.ON_STOP -> {
                    onStop.value()
                    LocalBroadcastManager.getInstance(context).unregisterReceiver(updatesReceiver)
                }

                else -> {/* Nothing */
                }
            }
        }

        // A newly added observer is sent the events up to the lifecycle's current state. If the
        // lifecycle is already started, ON_START fires at once and registers the receiver.
        val lifecycle = lifecycleOwner.lifecycle
        lifecycle.addObserver(observer)

        return object : DisposableEffectResult {
            override fun dispose() {
                lifecycle.removeObserver(observer)
                LocalBroadcastManager.getInstance(context).unregisterReceiver(updatesReceiver)
            }
        }
    }

    companion object {
        /**
         * The receiver's filter and notifyUpdated both use this action, and it must match for
         * delivery.
         */
        internal const val VOICEMAILS_UPDATED_ACTION = "voicemails_updated"

        // Asks a started voicemail list to reload its content
        fun notifyUpdated(context: Context) {
            // Delivered in-process only. When no started screen has registered, no receiver gets
            // it.
            LocalBroadcastManager.getInstance(context)
                .sendBroadcast(Intent(VOICEMAILS_UPDATED_ACTION))
        }
    }
}
