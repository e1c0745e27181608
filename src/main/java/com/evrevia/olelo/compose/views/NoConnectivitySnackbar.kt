/*
 * While `visible` is false, shows a no-internet snackbar with a settings action, then repeats it.
 * After each result and a two-second pause, the effect's random UUID key is replaced, which
 * restarts the LaunchedEffect. Tapping the action opens connectivity settings and logs a
 * button-tap event. When `visible` is true, the host's current snackbar is dismissed only if its
 * message matches the no-internet text, so other snackbars stay.
 */
package com.evrevia.olelo.compose.views

import android.content.Context
import android.content.Intent
import android.os.Build
import android.provider.Settings
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import com.evrevia.olelo.R
import com.evrevia.olelo.compose.theme.LocalAnalytics
import java.util.UUID
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.delay
import org.linphone.mediastream.Version

@Composable
fun NoConnectivitySnackbar(visible: Boolean, snackbarHostState: SnackbarHostState) {
    val snackbarMsg = stringResource(id = R.string.error_no_internet_msg)
    if (!visible) {
        // The key is remembered only while this branch is composed, so each switch back to false
        // starts with a fresh key and an immediate snackbar.
        val key = remember { mutableStateOf(UUID.randomUUID()) }
        val analytics = LocalAnalytics.current
        val context = LocalContext.current
        val actionLabel = stringResource(id = R.string.settings)
        LaunchedEffect(snackbarHostState, getSnackbarKey(key)) {
            val result = snackbarHostState.showSnackbar(
                actionLabel = actionLabel,
                message = snackbarMsg
            )
            when (result) {
                SnackbarResult.ActionPerformed -> {
                    openConnectivitySettings(context)
                    val eventParams = mapOf<String, String>(
                        "name" to "connectivity snackbar",
                        "view_type" to "settings"
                    )
                    analytics.logEvent("ui_button_tapped", eventParams)
                }

                SnackbarResult.Dismissed -> {}
            }
            // If composition leaves this branch during the pause, the effect is cancelled and the
            // key is not replaced.
            delay(2.seconds)
            // A new key restarts the effect so the snackbar is shown again
            resetSnackbarKey(key, UUID.randomUUID())
        }
    } else {
        val currentSnackbarData = snackbarHostState.currentSnackbarData
        if (currentSnackbarData?.visuals?.message == snackbarMsg) {
            currentSnackbarData?.dismiss()
        }
    }
}

fun getSnackbarKey(state: MutableState<UUID>): UUID {
    return state.value
}

fun setSnackbarKey(state: MutableState<UUID>, key: UUID) {
    state.value = key
}

fun resetSnackbarKey(state: MutableState<UUID>, key: UUID) {
    setSnackbarKey(state, key)
}

fun openConnectivitySettings(context: Context) {
    // Android Q and later get the connectivity panel; older versions fall back to the general
    // settings screen.
    val intent = if (Version.sdkAboveOrEqual(Build.VERSION_CODES.Q)) {
        Intent(Settings.Panel.ACTION_INTERNET_CONNECTIVITY)
    } else {
        Intent(Settings.ACTION_SETTINGS)
    }
    // NEW_TASK lets startActivity work when the context is not an activity.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    context.startActivity(intent)
}
