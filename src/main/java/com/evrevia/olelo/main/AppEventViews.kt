/*
 * How the main screen tells the user of an app status event: a banner above the screen's content,
 * or, for an event that needs explaining (the call audio moved to another device, for which no
 * banner shows), a dialog the user acknowledges.
 */
package com.evrevia.olelo.main

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import com.evrevia.olelo.R
import com.evrevia.olelo.appstatus.checks.AppStatusCheck
import com.evrevia.olelo.compose.views.AppDialog
import common.AppText
import common.ThemeAccess

fun shouldShowExplainer(event: AppStatusCheck?): Boolean = event is AppStatusCheck.SystemEvent.AudioRouteChangedEvent

/** The event's text, or null for an event the main screen does not show. */
private fun AppStatusCheck.textRes(): Int? = when (this) {
    is AppStatusCheck.SystemEvent.SupportChat -> R.string.event_support_chat
    is AppStatusCheck.Connection.Progress -> R.string.event_connecting
    is AppStatusCheck.SystemEvent.AudioRouteChangedEvent -> R.string.event_audio_route_changed
    else -> null
}

@Composable
fun AppEventInfoDialog(
    event: AppStatusCheck,
    surface: String,
    onTap: () -> Unit,
    onAcknowledge: () -> Unit,
) {
    AppDialog(
        titleRes = R.string.event_explainer_title,
        textRes = event.textRes(),
        confirmButtonTextRes = R.string.got_it,
        onConfirm = {
            onTap()
            onAcknowledge()
        },
        onDismiss = onAcknowledge,
    )
}

/** A tap on the banner, or on its close button, hands the event back (a posted event then goes). */
@Composable
fun AppInfoBanner(
    systemEvent: AppStatusCheck,
    onCallerIdDismissCallback: () -> Unit,
) {
    val text = systemEvent.textRes() ?: return
    Surface(
        color = ThemeAccess.colors.highlight,
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onCallerIdDismissCallback),
    ) {
        Row(modifier = Modifier.padding(start = 16.dp), verticalAlignment = Alignment.CenterVertically) {
            AppText(text = stringResource(text), modifier = Modifier.weight(1f), style = ThemeAccess.typography.label)
            IconButton(
                onClick = onCallerIdDismissCallback,
                modifier = Modifier.semantics { contentDescription = "dismiss banner" },
            ) {
                Icon(Icons.Outlined.Close, contentDescription = null)
            }
        }
    }
}
