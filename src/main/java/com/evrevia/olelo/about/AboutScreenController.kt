/*
 * Hosts the About screen. It wires an AboutScreenViewModel into AboutScreen and sends
 * each compliance link either to in-app navigation or to an external viewer. It also forwards the
 * lifecycle's start and stop events to the view model through an observer that
 * LifecycleObserverDisposable removes when the effect ends.
 */
package com.evrevia.olelo.about

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.navigation.NavBackStackEntry
import com.quasavo.ucm.MeruUCM
import app.core.Logger
import common.ScreenController as ScreenContent
import common.ThemeAccess

class AboutScreenController : ScreenContent {
    @Composable
    override fun Content(backStackEntry: NavBackStackEntry) {
        val context = LocalContext.current
        val viewModel: AboutScreenViewModel = hiltViewModel(backStackEntry)
        val lifecycleOwner = LocalLifecycleOwner.current
        // rememberUpdatedState keeps this pointing at the current view model's method, so the
        // openUri lambda does not call a stale reference after recomposition.
        val onOpenInfoLocally by rememberUpdatedState(viewModel::onUrlTapped)

        AboutScreen(
            modifier = Modifier.background(ThemeAccess.colorScheme.background),
            viewModel = viewModel,
            onView = { complianceUrl ->
                if (complianceUrl != ComplianceUri.APP_WEB) {
                    // Every link except APP_WEB stays inside the app: onUrlTapped stores it in
                    // state and navigates to an about/ route.
                    onOpenInfoLocally(complianceUrl)
                    return@AboutScreen
                }

                // The web page is opened externally and told whether UOOM details are present
                val uri = Uri.parse(complianceUrl.url).buildUpon()
                    .appendQueryParameter("meru_hasUoom", if (MeruUCM.getInstance().getUOOMDetails()) "1" else "0")
                    .build()
                openUrl(context, uri.toString())
            },
        )

        // The observer is created once per lifecycle owner, so it reads these updated states
        // rather than capturing the method references.
        val currentOnStart by rememberUpdatedState(viewModel::onStart)
        val currentOnStop by rememberUpdatedState(viewModel::onStop)

        // Keyed on lifecycleOwner, so a new owner disposes the old observer and registers a fresh
        // one.
        DisposableEffect(lifecycleOwner) {
            val observer = LifecycleEventObserver { _, event ->
                when (event) {
                    Lifecycle.Event.ON_START -> currentOnStart()
                    Lifecycle.Event.ON_STOP -> currentOnStop()
                    else -> {}
                }
            }
            lifecycleOwner.lifecycle.addObserver(observer)
            return@DisposableEffect LifecycleObserverDisposable(lifecycleOwner, observer)
        }
    }

    /**
     * Any exception from the launch, such as no app handling the URL, is logged and not rethrown.
     */
    private fun openUrl(context: Context, url: String) {
        try {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            // NEW_TASK lets the launch work from a Context that is not an Activity.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        } catch (e: Exception) {
            Logger.e(e, "[about] Something went wrong while launch view intent for url: $url")
        }
    }
}
