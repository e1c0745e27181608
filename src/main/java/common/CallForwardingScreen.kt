/*
 * Call forwarding by carrier: the user picks a carrier to forward the mobile number to the app's
 * number, and the carrier's code is shown with a button that opens the dialer with it. Turning
 * forwarding off (the top bar's DISABLE action) asks for the carrier the same way.
 */
package common

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.unit.dp
import com.evrevia.olelo.R
import com.evrevia.olelo.callforwarding.Carrier
import com.evrevia.olelo.compose.views.AppDialog
import com.evrevia.olelo.compose.views.AppNeutralButton

/**
 * The screen holds no state of its own: every dialog shows or hides from uiState, and each choice
 * goes out through a callback that the caller uses to change uiState.
 */
@Composable
fun CallForwardingScreen(
    modifier: Modifier = Modifier,
    uiState: CallForwardingUiState,
    onEnableCarrierSelected: (Carrier) -> Unit,
    onEnableDismissed: () -> Unit,
    onDisableCarrierSelected: (Carrier) -> Unit,
    onDisableCancelled: () -> Unit,
    onDisableCodeDismiss: () -> Unit,
) {
    // Read during composition, because the dialog buttons that open the dialer run outside it.
    val context = LocalContext.current
    // A non-null enableCode shows this dialog; Dial opens the phone's dialer with the code and
    // then calls onEnableDismissed, just as Cancel does.
    uiState.enableCode?.let { code ->
        AppDialog(
            titleRes = R.string.enable_call_forwarding,
            text = code,
            dismissButtonTextRes = R.string.cancel,
            onDismiss = onEnableDismissed,
            confirmButtonTextRes = R.string.dial_code,
            onConfirm = { openDialer(context, code); onEnableDismissed() },
        )
    }
    // The disable code works the same way, and both of its buttons end in onDisableCodeDismiss.
    uiState.disableCode?.let { code ->
        AppDialog(
            titleRes = R.string.disable_call_forwarding,
            text = code,
            dismissButtonTextRes = R.string.cancel,
            onDismiss = onDisableCodeDismiss,
            confirmButtonTextRes = R.string.dial_code,
            onConfirm = { openDialer(context, code); onDisableCodeDismiss() },
        )
    }
    // The carrier picker for turning forwarding off has no confirm button: tapping a carrier is
    // the answer, and Cancel calls onDisableCancelled.
    if (uiState.shouldShowDisableDialog) {
        AppDialog(
            titleRes = R.string.disable_call_forwarding,
            textRes = R.string.choose_carrier,
            content = { CarrierList(onDisableCarrierSelected) },
            dismissButtonTextRes = R.string.cancel,
            onDismiss = onDisableCancelled,
        )
    }
    // The explanation and the carrier list scroll together, because the list gets one button for
    // every Carrier entry.
    Column(
        modifier = modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
    ) {
        AppText(text = stringResource(R.string.call_forwarding_explanation), style = ThemeAccess.typography.body)
        AppText(text = stringResource(R.string.choose_carrier), style = ThemeAccess.typography.label)
        CarrierList(onEnableCarrierSelected)
    }
}

@Composable
private fun CarrierList(onSelected: (Carrier) -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // One button for each Carrier entry, in declaration order; enabling and disabling share
        // this list and differ only in the callback.
        Carrier.entries.forEach { carrier ->
            AppNeutralButton(
                onClick = { onSelected(carrier) },
                modifier = Modifier.fillMaxWidth().metaSemantics { contentDescription = carrier.title },
            ) {
                Text(carrier.title)
            }
        }
    }
}
