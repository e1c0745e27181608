/*
 * Compose UI for the caller ID feature. CallerIdScreen is the entry point: it shows an error
 * dialog while uiState.hasError is set, overlays a loading indicator, and picks one of two bodies
 * from uiState.state. EnrollmentScreen keeps a local agreement flag; ticking it scrolls the column
 * to the end and reveals a button that forwards to onEnableClick. ActivationScreen shows the
 * number and a switch seeded from whether the state is ACTIVE, and reports flips upward through
 * onToggleChanged. Neither body has its own layout container, so both depend on the caller's
 * scrolling Column to stack their Text and Spacer children.
 */
package com.evrevia.olelo.callerid

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.launch

import com.evrevia.olelo.R
import com.evrevia.olelo.compose.views.AppDialog

import common.CallerIdUiState
import common.ContentGroup
import androidx.compose.material3.CircularProgressIndicator as LoadingIndicator
import common.metaSemantics

@Composable
fun ActivationScreen(
    phoneNumber: String,
    enabled: Boolean,
    onToggleChanged: (Boolean) -> Unit
) {
    // Keying rememberSaveable on enabled lets the switch move as soon as the user flips it,
    // without waiting for the upstream state to change. When the upstream value changes, the
    // remembered state is rebuilt from it. For example, with enabled false a flip shows true at
    // once. If uiState later becomes ACTIVE, enabled becomes true and the state is recreated as
    // true. If enabled stays false, the switch keeps showing the user's choice.
    val toggleState = rememberSaveable(enabled) { mutableStateOf(enabled) }
    Text(
        text = stringResource(R.string.caller_id_instruction),
        color = MaterialTheme.colorScheme.onSurface,
        style = MaterialTheme.typography.bodyLarge
    )
    Spacer(Modifier.height(32.dp))
    Row(
        modifier = Modifier.fillMaxWidth().wrapContentHeight(),
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        // The label and the number go in as two separate entries, in display order.
        ContentGroup(
            listOf<@Composable () -> Unit>(
                {
                    Text(text = stringResource(R.string.phone_number))
                },
                {
                    Text(
                        text = phoneNumber,
                        modifier = Modifier.metaSemantics { contentDescription = "caller id phone number" },
                        color = MaterialTheme.colorScheme.onSurface,
                        style = MaterialTheme.typography.bodyLarge.copy(fontWeight = FontWeight.Bold)
                    )
                }
            )
        )
    }
    Spacer(Modifier.height(32.dp))
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.surface)
            .border(1.dp, MaterialTheme.colorScheme.outlineVariant, MaterialTheme.shapes.large)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The weight gives the label all the width the switch does not need, so long translations
        // wrap instead of pushing the switch off the row.
        Text(
            text = stringResource(R.string.my_caller_id),
            modifier = Modifier.weight(1f),
            color = MaterialTheme.colorScheme.onSurface,
            style = MaterialTheme.typography.bodyLarge.copy(fontWeight = FontWeight.Bold)
        )
        // The local state is updated before the callback, so the switch redraws in its new
        // position whatever the callback does.
        Switch(
            checked = toggleState.value,
            onCheckedChange = { checked ->
                toggleState.value = checked
                onToggleChanged(checked)
            },
            modifier = Modifier.metaSemantics { contentDescription = "caller id enablement toggle" }
        )
    }
    Spacer(Modifier.height(20.dp))
    Text(
        text = stringResource(R.string.caller_id_wait_message),
        color = MaterialTheme.colorScheme.outline,
        style = MaterialTheme.typography.bodyMedium
    )
}

@Composable
fun CallerIdScreen(
    modifier: Modifier = Modifier,
    uiState: CallerIdUiState,
    onEnableClick: () -> Unit = {},
    onToggleChanged: (Boolean) -> Unit = {},
    onDismissError: () -> Unit = {}
) {
    // The dialog is emitted on every composition while hasError is true. Its dismissal only calls
    // onDismissError, so the caller must clear hasError or the dialog keeps coming back.
    if (uiState.hasError) {
        AppDialog(
            textRes = R.string.generic_error,
            dismissButtonTextRes = R.string.ok,
            onDismiss = onDismissError
        )
    }
    Box(
        modifier = modifier.fillMaxSize()
    ) {
        // The indicator is emitted before the Column, so the scrolling content is drawn above it
        // in the Box and stays visible and interactive during loading.
        if (uiState.isLoading) {
            LoadingIndicator(modifier = Modifier.align(Alignment.Center))
        }
        val scrollState = rememberScrollState()
        // This scope is tied to the composition, so a pending scroll is cancelled if the screen
        // leaves composition.
        val coroutineScope = rememberCoroutineScope()
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(20.dp)
                .verticalScroll(scrollState),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = stringResource(R.string.caller_id_message2),
                color = MaterialTheme.colorScheme.onSurface,
                style = MaterialTheme.typography.bodyLarge
            )
            Spacer(Modifier.height(32.dp))
            // Every state other than NOT_ENROLLED, including non-active ones, falls through to the
            // activation body.
            if (uiState.state == CallerIdState.NOT_ENROLLED) {
                EnrollmentScreen(
                    onAgreed = {
                        // Scroll to the end once the user agrees
                        coroutineScope.launch {
                            // animateScrollTo throws if the animation is interrupted, for example
                            // by the user dragging. runCatching swallows that exception so it does
                            // not escape the launched coroutine.
                            runCatching {
                                // Int.MAX_VALUE is used because scrolling is clamped to the
                                // current maximum offset, which means "go to the bottom" whatever
                                // the content height is.
                                scrollState.animateScrollTo(Int.MAX_VALUE)
                            }
                        }
                    },
                    onEnable = onEnableClick
                )
            } else {
                ActivationScreen(
                    phoneNumber = uiState.callerIdNumber ?: "",
                    enabled = uiState.state == CallerIdState.ACTIVE,
                    onToggleChanged = onToggleChanged
                )
            }
        }
    }
}

@Composable
fun EnrollmentScreen(
    onAgreed: () -> Unit,
    onEnable: () -> Unit
) {
    // The flag starts unchecked on first entry and survives configuration changes, but it is not
    // passed upward. Agreement lives only in this composable.
    val agreedState = rememberSaveable { mutableStateOf(false) }
    Text(
        text = stringResource(R.string.caller_id_agree_mesage),
        color = MaterialTheme.colorScheme.onSurface,
        style = MaterialTheme.typography.bodyLarge.copy(fontWeight = FontWeight.Bold)
    )
    Spacer(Modifier.height(32.dp))
    Text(
        text = stringResource(R.string.callerid_agreement_para_1),
        color = MaterialTheme.colorScheme.onSurface,
        style = MaterialTheme.typography.bodyLarge
    )
    Spacer(Modifier.height(32.dp))
    Text(
        text = stringResource(R.string.callerid_agreement_para_2),
        color = MaterialTheme.colorScheme.onSurface,
        style = MaterialTheme.typography.bodyLarge
    )
    Spacer(Modifier.height(32.dp))
    Text(
        text = stringResource(R.string.callerid_agreement_para_3),
        color = MaterialTheme.colorScheme.onSurface,
        style = MaterialTheme.typography.bodyLarge
    )
    Spacer(Modifier.height(32.dp))
    ContentGroup(
        listOf<@Composable () -> Unit>(
            {
                Row(
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Checkbox(
                        checked = agreedState.value,
                        onCheckedChange = { checked ->
                            if (checked) {
                                // The scroll callback fires only on a false-to-true change, so
                                // unticking never scrolls. onAgreed launches its work
                                // asynchronously, so the state assignment below still runs
                                // straight after it.
                                onAgreed()
                            }
                            agreedState.value = checked
                        },
                        modifier = Modifier.metaSemantics(true) { contentDescription = "agree checkbox" }
                    )
                    Text(
                        text = stringResource(R.string.i_agree),
                        modifier = Modifier,
                        color = MaterialTheme.colorScheme.onSurface,
                        style = MaterialTheme.typography.bodyLarge.copy(fontWeight = FontWeight.Bold)
                    )
                }
            },
            {
                // The enable button exists only while the box is ticked. Unticking removes it from
                // composition entirely, so onEnable can only be reached after agreeing.
                if (agreedState.value) {
                    Button(
                        onClick = onEnable,
                        modifier = Modifier.metaSemantics { contentDescription = "enable caller id button" }
                    ) {
                        Text(text = stringResource(R.string.enable_caller_id))
                    }
                }
            }
        )
    )
}
