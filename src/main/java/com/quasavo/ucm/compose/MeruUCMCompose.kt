/*
 * Wraps the MeruUCM singleton in Compose UI: cards, a list of DSR types, privacy buttons, an
 * opt-out status card and an embedded DSR form web view. Every composable reaches the SDK through
 * rememberMeruUCM, which yields null when the SDK is not initialized. In that case each composable
 * falls back to a log line, a blank spacer or an empty error-coloured card. Data comes from the
 * remember* state holders: each starts a LaunchedEffect that fills a MutableState from an SDK
 * callback or suspend call, then registers an opt-out listener for later changes. Exceptions from
 * the SDK or from caller callbacks are caught and sent to SDKLogger rather than propagated.
 */
package com.quasavo.ucm.compose

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.quasavo.ucm.MeruUCM
import com.quasavo.ucm.UOOMResult
import com.quasavo.ucm.logger.SDKLogger
import com.quasavo.ucm.model.DSRType
import com.quasavo.ucm.view.DSRFormWebView

/**
 * Jetpack Compose integration for Meru UCM SDK
 */

private const val TAG = "MeruUCMCompose"

// MARK: - Composable Functions

/**
 * Composable for displaying DSR Type as a card
 */
@Composable
fun MeruDSRTypeCard(
    dsrType: DSRType,
    modifier: Modifier = Modifier,
    onClick: () -> Unit = {}
) {
    // Card's onClick overload makes the whole card clickable; it shows the type's
    // requestDescription and the size of its fields list, e.g. a type with three fields reads
    // "Fields: 3".
    Card(
        modifier = modifier,
        onClick = onClick
    ) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = dsrType.requestDescription,
                style = MaterialTheme.typography.titleMedium
            )
            Spacer(modifier = Modifier.height(4.dp))
            Text(
                text = "Fields: ${dsrType.fields.size}",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall
            )
        }
    }
}

/**
 * Composable for DSR Types list
 */
@Composable
fun MeruDSRTypesList(
    modifier: Modifier = Modifier,
    onTypeClick: (DSRType) -> Unit = {}
) {
    // Null until the SDK callback delivers a list; if the fetch reports an error the value stays
    // null, so this list keeps showing the progress indicator.
    val dsrTypes by rememberDSRTypes()

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        when {
            // Null means loading (or a failed fetch), while an empty list means the SDK answered
            // with no types; the two cases are rendered differently.
            dsrTypes == null -> {
                CircularProgressIndicator(
                    modifier = Modifier.padding(16.dp)
                )
            }
            dsrTypes!!.isEmpty() -> {
                Text(
                    text = "No request types available",
                    modifier = Modifier.padding(16.dp),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium
                )
            }
            else -> {
                // One full-width card per type, each followed by an 8dp gap, so the last card also
                // has trailing space.
                dsrTypes!!.forEach { dsrType ->
                    MeruDSRTypeCard(
                        dsrType = dsrType,
                        modifier = Modifier.fillMaxWidth(),
                        onClick = {
                            try {
                                // A throw from the caller's handler is logged instead of escaping
                                // the click.
                                onTypeClick(dsrType)
                            } catch (e: Exception) {
                                SDKLogger.e(TAG, "Error in DSR type click: ${e.message}", e)
                            }
                        }
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                }
            }
        }
    }
}

/**
 * Composable for embedded DSR form WebView
 */
@Composable
fun MeruDSRWebView(
    modifier: Modifier = Modifier,
    visible: Boolean = true,
    onConfigure: (DSRFormWebView) -> Unit = {}
) {
    val meruUCM = rememberMeruUCM()
    val context = LocalContext.current

    // Three outcomes: visible with an instance shows the web view; not visible keeps the
    // modifier's space with an empty Spacer; visible without an instance shows an empty
    // error-coloured card.
    if (visible && meruUCM != null) {
        // factory runs once when the view enters composition, and onConfigure sees the new view
        // before the SDK does; if construction or onConfigure throws, a second, unconfigured view
        // is returned so AndroidView still has a view to host.
        AndroidView(
            factory = { ctx ->
                try {
                    DSRFormWebView(context).apply {
                        onConfigure(this)
                    }
                } catch (e: Exception) {
                    SDKLogger.e(TAG, "Error creating DSRFormWebView: ${e.message}", e)
                    DSRFormWebView(context)
                }
            },
            modifier = modifier,
            update = { dsrWebView ->
                try {
                    // update runs after factory and again whenever state read inside it changes,
                    // handing the same view to the SDK through embeddedDSRFormView each time.
                    meruUCM.embeddedDSRFormView(dsrWebView)
                } catch (e: Exception) {
                    SDKLogger.e(TAG, "Error updating DSRFormWebView: ${e.message}", e)
                }
            }
        )
    } else if (!visible) {
        Spacer(modifier = modifier)
    } else {
        Card(
            modifier = modifier,
            colors = CardDefaults.cardColors(
                containerColor = MaterialTheme.colorScheme.errorContainer
            )
        ) {
            // Empty card when MeruUCM is not available
        }
    }
}

/**
 * Simplified Composable for embedded DSR form WebView
 */
@Composable
fun MeruEmbeddedDSRForm(
    modifier: Modifier = Modifier
) {
    // Uses MeruDSRWebView's defaults: always visible, with no onConfigure hook.
    MeruDSRWebView(
        modifier = modifier
    )
}

/**
 * Composable effect for handling opt-out status changes
 */
@Composable
fun MeruOptOutEffect(
    onOptOutChanged: (Boolean) -> Unit
) {
    val meruUCM = rememberMeruUCM()

    // Keyed only on the instance, so passing a different onOptOutChanged lambda later does not
    // restart the effect; the registered lambda is the one from the composition in which the
    // effect last started.
    LaunchedEffect(meruUCM) {
        try {
            if (meruUCM != null) {
                meruUCM.setOptOutListener(onOptOutChanged)
            } else {
                SDKLogger.w(TAG, "MeruUCM not available for opt-out effect")
            }
        } catch (e: Exception) {
            SDKLogger.e(TAG, "Error in MeruOptOutEffect: ${e.message}", e)
        }
    }
}

/**
 * Composable for opt-out status display
 */
@Composable
fun MeruOptOutStatusCard(
    modifier: Modifier = Modifier,
    fromAddress: String? = null,
    title: String = "Privacy Status"
) {
    // Starts false until the SDK lookup completes, so the card first renders "Opted In" with
    // primary-container colours.
    val isOptedOut by rememberOptOutStatus(fromAddress)

    Card(
        modifier = modifier,
        colors = CardDefaults.cardColors(
            containerColor = if (isOptedOut) {
                MaterialTheme.colorScheme.errorContainer
            } else {
                MaterialTheme.colorScheme.primaryContainer
            }
        )
    ) {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = title,
                style = MaterialTheme.typography.titleMedium
            )
            Spacer(modifier = Modifier.height(8.dp))
            Text(
                text = if (isOptedOut) "Opted Out" else "Opted In",
                color = if (isOptedOut) {
                    MaterialTheme.colorScheme.onErrorContainer
                } else {
                    MaterialTheme.colorScheme.onPrimaryContainer
                },
                style = MaterialTheme.typography.bodyLarge
            )
        }
    }
}

/**
 * Composable for privacy settings button
 */
@Composable
fun MeruPrivacyButton(
    modifier: Modifier = Modifier,
    text: String = "Privacy Settings",
    onClick: () -> Unit = {}
) {
    val meruUCM = rememberMeruUCM()

    Button(
        onClick = {
            try {
                // When meruUCM is null the warning is logged in place of the SDK call; the
                // caller's onClick runs afterwards and is skipped if fullScreenDSRFormView throws.
                meruUCM?.fullScreenDSRFormView() ?: SDKLogger.w(TAG, "MeruUCM not available for privacy button")
                onClick()
            } catch (e: Exception) {
                SDKLogger.e(TAG, "Error in privacy button click: ${e.message}", e)
            }
        },
        modifier = modifier
    ) {
        Text(text)
    }
}

/**
 * Composable for privacy control panel
 */
@Composable
fun MeruPrivacyControlPanel(
    modifier: Modifier = Modifier,
    fromAddress: String? = null
) {
    val isOptedOut by rememberOptOutStatus(fromAddress)
    // dsrTypes here only decides whether the type section is shown; MeruOptOutStatusCard and
    // MeruDSRTypesList below run their own state holders and fetch again.
    val dsrTypes by rememberDSRTypes()
    // Plain remember keeps this flag across recompositions but not across configuration changes or
    // after the panel leaves composition.
    var showForm by remember { mutableStateOf(false) }

    // Simple null check - if no MeruUCM, show error card
    val meruUCM = rememberMeruUCM()
    // Without an instance the panel renders only an empty error-coloured card and returns before
    // building any controls.
    if (meruUCM == null) {
        Card(
            modifier = modifier,
            colors = CardDefaults.cardColors(
                containerColor = MaterialTheme.colorScheme.errorContainer
            )
        ) {
            // Empty card for error state
        }
        return
    }

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Opt-out status
        MeruOptOutStatusCard(
            modifier = Modifier.fillMaxWidth(),
            fromAddress = fromAddress
        )

        Spacer(modifier = Modifier.height(16.dp))

        // Action buttons
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Opens the full-screen form; no extra onClick is passed.
            MeruPrivacyButton(
                modifier = Modifier.weight(1f),
                text = "Full Screen"
            )

            // Flipping showForm recomposes the panel, which adds or removes the embedded form card
            // below.
            Button(
                onClick = {
                    try {
                        showForm = !showForm
                    } catch (e: Exception) {
                        SDKLogger.e(TAG, "Error toggling embedded form: ${e.message}", e)
                    }
                },
                modifier = Modifier.weight(1f)
            ) {
                Text(if (showForm) "Hide Form" else "Show Form")
            }
        }

        Spacer(modifier = Modifier.height(16.dp))

        // Embedded form (if shown)
        if (showForm) {
            // A fixed 400dp height gives the web view, which fills the card, a bounded size inside
            // the Column.
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(400.dp)
            ) {
                MeruDSRWebView(
                    modifier = Modifier.fillMaxSize()
                )
            }
        }

        // Request types
        if (dsrTypes != null && dsrTypes!!.isNotEmpty()) {
            // The header and list appear only once the panel's own fetch has returned a non-empty
            // list.
            Spacer(modifier = Modifier.height(16.dp))
            Text(
                text = "Available Request Types",
                style = MaterialTheme.typography.titleMedium
            )
            Spacer(modifier = Modifier.height(8.dp))
            MeruDSRTypesList()
        }
    }
}

// MARK: - Composable Button Components

/**
 * Compose Button Components
 */
@Composable
fun MeruPrivacyOutlinedButton(
    modifier: Modifier = Modifier,
    text: String = "Privacy Settings",
    onClick: () -> Unit = {}
) {
    val meruUCM = rememberMeruUCM()

    // Same click flow as MeruPrivacyButton: the SDK full-screen form first, then the caller's
    // onClick, with both steps inside one try.
    OutlinedButton(
        onClick = {
            try {
                meruUCM?.fullScreenDSRFormView() ?: SDKLogger.w(TAG, "MeruUCM not available for outlined privacy button")
                onClick()
            } catch (e: Exception) {
                SDKLogger.e(TAG, "Error in outlined privacy button click: ${e.message}", e)
            }
        },
        modifier = modifier
    ) {
        Text(text)
    }
}

/**
 * Text-button variant of the same behaviour: opens the full-screen form when an instance exists,
 * logs a warning otherwise, then calls onClick.
 */
@Composable
fun MeruPrivacyTextButton(
    modifier: Modifier = Modifier,
    text: String = "Privacy Settings",
    onClick: () -> Unit = {}
) {
    val meruUCM = rememberMeruUCM()

    TextButton(
        onClick = {
            try {
                meruUCM?.fullScreenDSRFormView() ?: SDKLogger.w(TAG, "MeruUCM not available for text privacy button")
                onClick()
            } catch (e: Exception) {
                SDKLogger.e(TAG, "Error in text privacy button click: ${e.message}", e)
            }
        },
        modifier = modifier
    ) {
        Text(text)
    }
}

// MARK: - State Functions and Helpers

/**
 * State holder for DSR types
 */
@Composable
fun rememberDSRTypes(): State<List<DSRType>?> {
    val meruUCM = rememberMeruUCM()
    // Holds null until a successful callback writes the list; a reported error is only logged and
    // leaves the previous value in place.
    val state = remember { mutableStateOf<List<DSRType>?>(null) }

    // rememberMeruUCM returns the same value for the life of the call site, so this effect runs
    // once each time the composable enters composition.
    LaunchedEffect(meruUCM) {
        try {
            if (meruUCM != null) {
                meruUCM.getDSRTypes { types, error ->
                    if (error == null) {
                        state.value = types
                    } else {
                        SDKLogger.e(TAG, "Error fetching DSR types: $error")
                    }
                }
            } else {
                SDKLogger.w(TAG, "MeruUCM not available for DSR types")
            }
        } catch (e: Exception) {
            SDKLogger.e(TAG, "Error in rememberDSRTypes: ${e.message}", e)
        }
    }

    return state
}

/**
 * Coroutine-based DSR Types State Holder with async support
 */
@Composable
fun rememberDSRTypesAsync(): State<List<DSRType>?> {
    val meruUCM = rememberMeruUCM()
    val state = remember { mutableStateOf<List<DSRType>?>(null) }

    LaunchedEffect(meruUCM) {
        try {
            if (meruUCM != null) {
                // A failed suspend call becomes null, the same value as "still loading", so
                // callers cannot tell the two apart.
                val types = try {
                    meruUCM.getDSRTypesAsync().first
                } catch (e: Exception) {
                    SDKLogger.e(TAG, "Error in async DSR types: ${e.message}", e)
                    null
                }
                state.value = types
            } else {
                SDKLogger.w(TAG, "MeruUCM not available for async DSR types")
            }
        } catch (e: Exception) {
            SDKLogger.e(TAG, "Error in rememberDSRTypesAsync: ${e.message}", e)
        }
    }

    return state
}

/**
 * State holder for MeruUCM instance
 */
@Composable
fun rememberMeruUCM(): MeruUCM? {
    // remember without keys evaluates this block once per call site, so a site that found MeruUCM
    // uninitialized keeps returning null even if initialization happens later, until it leaves
    // composition.
    return remember {
        try {
            if (MeruUCM.isInitialized()) {
                MeruUCM.getInstance()
            } else {
                SDKLogger.w(TAG, "MeruUCM not initialized")
                null
            }
        } catch (e: Exception) {
            SDKLogger.e(TAG, "Error getting MeruUCM instance: ${e.message}", e)
            null
        }
    }
}

/**
 * Opt-out status state holder
 */
@Composable
fun rememberOptOutStatus(fromAddress: String? = null): State<Boolean> {
    val meruUCM = rememberMeruUCM()
    val state = remember { mutableStateOf(false) }

    // Keyed on both address and instance, so a new address cancels the running effect and looks up
    // again; the state keeps its old value until the new one is written.
    LaunchedEffect(fromAddress, meruUCM) {
        try {
            if (meruUCM != null) {
                // A null or blank address falls through to the no-argument lookup: "  " fails
                // takeIf, yields null, and the elvis calls getUOOMDetails() instead.
                state.value = fromAddress?.takeIf { it.isNotBlank() }?.let { address ->
                    meruUCM.getUOOMDetails(address)
                } ?: meruUCM.getUOOMDetails()

                // After the first read, the listener pushes later opt-out changes into the same
                // state.
                meruUCM.setOptOutListener { isOptedOut: Boolean ->
                    state.value = isOptedOut
                }
            } else {
                SDKLogger.w(TAG, "MeruUCM not available for opt-out status")
            }
        } catch (e: Exception) {
            SDKLogger.e(TAG, "Error in rememberOptOutStatus: ${e.message}", e)
        }
    }

    return state
}

/**
 * Coroutine-based Opt-out Status State Holder with async support
 */
@Composable
fun rememberOptOutStatusAsync(fromAddress: String? = null): State<UOOMResult?> {
    val meruUCM = rememberMeruUCM()
    // Null means not yet resolved; NotInitialized, Success or Error replace it as the effect runs.
    val state = remember { mutableStateOf<UOOMResult?>(null) }

    LaunchedEffect(fromAddress, meruUCM) {
        try {
            if (meruUCM != null) {
                val result = try {
                    // Comparing against true treats both null and whitespace-only addresses as
                    // absent, so "" and null both take the no-argument call.
                    if (fromAddress?.isNotBlank() == true) {
                        meruUCM.getUOOMDetailsAsync(fromAddress)
                    } else {
                        meruUCM.getUOOMDetailsAsync()
                    }
                } catch (e: Exception) {
                    SDKLogger.e(TAG, "Error in async opt-out status: ${e.message}", e)
                    // Fetch failures become an Error result carrying the exception's message, or
                    // "Unknown error" when it has none, so the state still settles on a value.
                    UOOMResult.Error(e.message ?: "Unknown error", e)
                }
                state.value = result

                // Later listener changes are wrapped as Success, replacing any earlier Error.
                meruUCM.setOptOutListener { isOptedOut: Boolean ->
                    state.value = UOOMResult.Success(isOptedOut)
                }
            } else {
                // Unlike rememberOptOutStatus, a missing instance is reported in the state rather
                // than only logged.
                state.value = UOOMResult.NotInitialized
            }
        } catch (e: Exception) {
            SDKLogger.e(TAG, "Error in rememberOptOutStatusAsync: ${e.message}", e)
            // Reached if registering the listener throws; it overwrites the already fetched result
            // with Error.
            state.value = UOOMResult.Error(e.message ?: "Unknown error", e)
        }
    }

    return state
}
