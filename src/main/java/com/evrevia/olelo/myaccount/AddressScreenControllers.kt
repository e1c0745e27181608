/*
 * Hosts the home address (route home_address) and the emergency address (route emergency_address)
 * screens: each gets its view model scoped to the back stack entry, draws ModifyAddressScreen from
 * the view model's uiState with the save, suggestion and saved-popup callbacks going to the view
 * model, shows a failed request's error in a dialog, and forwards the lifecycle's ON_START and
 * ON_STOP to the view model while it is in composition.
 */
package com.evrevia.olelo.myaccount

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavBackStackEntry
import com.evrevia.olelo.R
import com.evrevia.olelo.compose.views.AppDialog
import com.evrevia.olelo.myaccount.screens.ModifyAddressScreen
import com.evrevia.olelo.myaccount.viewmodel.AddressViewModel
import com.evrevia.olelo.myaccount.viewmodel.EmergencyAddressViewModel
import com.evrevia.olelo.myaccount.viewmodel.HomeAddressViewModel
import common.ErrorInfoMapper
import common.ScreenController
import common.ThemeAccess

/**
 * Two controllers share one private composable. Each resolves its own view model type and collects
 * its uiState, then passes the fields one by one to AddressScreen. AddressScreen only uses the
 * common AddressViewModel base, so the error dialog, the form callbacks and the lifecycle
 * forwarding are written once for both address kinds.
 */
class HomeAddressScreenController : ScreenController {
    @Composable
    override fun Content(backStackEntry: NavBackStackEntry) {
        // hiltViewModel(backStackEntry) ties the model to this destination's entry. It survives
        // recomposition and configuration change, and it is cleared when the entry leaves the back
        // stack.
        val model: HomeAddressViewModel = hiltViewModel(backStackEntry)
        // collectAsStateWithLifecycle collects only while the lifecycle is at least STARTED, so
        // the screen takes no state updates while it is stopped.
        val uiState by model.uiState.collectAsStateWithLifecycle()
        AddressScreen(model, uiState.address, uiState.isLoading, uiState.hasConnectivity, uiState.errorMessage,
            uiState.suggestedAddress, uiState.isSaved)
    }
}

/**
 * The same wiring as the home screen, but with the emergency address view model and its own
 * uiState flow.
 */
class EmergencyAddressScreenController : ScreenController {
    @Composable
    override fun Content(backStackEntry: NavBackStackEntry) {
        val model: EmergencyAddressViewModel = hiltViewModel(backStackEntry)
        val uiState by model.uiState.collectAsStateWithLifecycle()
        AddressScreen(model, uiState.address, uiState.isLoading, uiState.hasConnectivity, uiState.errorMessage,
            uiState.suggestedAddress, uiState.isSaved)
    }
}

@Composable
private fun AddressScreen(
    model: AddressViewModel<*, *>,
    address: UserAddress?,
    isLoading: Boolean,
    hasConnectivity: Boolean,
    error: ErrorInfoMapper?,
    suggestedAddress: String?,
    isSaved: Boolean,
) {
    // The dialog is drawn in addition to the form, not instead of it. Dismissing it hands the
    // error's id to onErrorDismissed. The text is the server's message, or the generic error
    // string when there is none.
    error?.let {
        AppDialog(
            dismissButtonTextRes = R.string.ok,
            onDismiss = { model.onErrorDismissed(it.id) },
            textRes = it.messageRes,
            text = it.message ?: stringResource(R.string.generic_error),
        )
    }
    // isEnabled follows connectivity, so the form is disabled while offline. Declining a suggested
    // address only calls resetLoading, while accepting it calls onConfirmClicked.
    ModifyAddressScreen(
        modifier = Modifier.background(ThemeAccess.colors.background).padding(20.dp),
        address = address,
        isLoading = isLoading,
        suggestedAddress = suggestedAddress,
        onSave = model::onSave,
        onAcceptAddressSuggestion = model::onConfirmClicked,
        onDeclineAddressSuggestion = model::resetLoading,
        isSaved = isSaved,
        isEnabled = hasConnectivity,
        onSavedPresented = model::dismissConfirmation,
    )
    val lifecycleOwner = LocalLifecycleOwner.current
    // Keyed on the owner and the model. If either changes, onDispose removes the old observer
    // before a new one is added, so no observer reaches a stale model or outlives the composition.
    DisposableEffect(lifecycleOwner, model) {
        // Only ON_START and ON_STOP are forwarded, and every other lifecycle event is ignored.
        val observer = LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_START) model.onStart() else if (event == Lifecycle.Event.ON_STOP) model.onStop()
        }
        // A new observer is caught up to the owner's current state. If the screen enters
        // composition already started, ON_START arrives at once and model.onStart() runs right
        // away.
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose { lifecycleOwner.lifecycle.removeObserver(observer) }
    }
}
