/*
 * Keeps the raw call forwarding dialog state in a MutableStateFlow and gives the UI a flow of
 * mapped models. A DISABLE navigation action opens the disable dialog. Picking a carrier there
 * closes the dialog and stores that carrier's disable code. Enable codes are built from the user's
 * phone number and stay set until they are dismissed.
 */
package com.evrevia.olelo.callforwarding

import androidx.lifecycle.viewModelScope
import com.evrevia.olelo.main.AppScreenContextActionsState
import com.evrevia.olelo.main.BaseViewModel
import com.evrevia.olelo.main.ScreenState
import common.CallForwardingCodes
import common.CallForwardingState
import common.ScreenSharedState
import app.core.AuthData as UserAuthData
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

@HiltViewModel
class NexusCallForwardingViewModel @Inject constructor(
    sharedState: ScreenSharedState,
    private val userAuthData: UserAuthData
) : BaseViewModel(sharedState) {

    private val mutableUiState = MutableStateFlow(CallForwardingState())

    /**
     * Lazily starts mapping at the first collector and keeps running for the life of
     * viewModelScope. The initial value is mapped from the current state, so the UI never starts
     * empty.
     */
    val uiState = mutableUiState
        .map { data ->
            data.toUiState()
        }
        .stateIn(
            viewModelScope,
            SharingStarted.Lazily,
            mutableUiState.value.toUiState()
        )

    override fun handleNavigationAction(
        action: AppScreenContextActionsState.NavigationAction
    ): Boolean {
        // Returning true marks the action as handled. Any other action goes to the base class.
        return when (action) {
            AppScreenContextActionsState.NavigationAction.DISABLE -> {
                mutableUiState.update { it.copy(shouldShowDisableDialog = true) }
                true
            }
            else -> super.handleNavigationAction(action)
        }
    }

    /**
     * DISABLE is the only action offered, and it comes back through handleNavigationAction.
     */
    override val screenState: ScreenState get() {
        return ScreenState.ContextActions(
            navigationActions = listOf(
                AppScreenContextActionsState.NavigationAction.DISABLE,
            )
        )
    }

    override val logTag: String
        get() = TAG

    fun onEnableCarrierSelected(carrier: Carrier) {
        // Removes one leading 1 if there is one, e.g. "12345" becomes "2345". A number without it
        // is left unchanged.
        val oleloPhoneNumber = userAuthData.phoneNumber?.removePrefix("1")
        val enableCode = oleloPhoneNumber?.let {
            CallForwardingCodes.decorateNumberForCallForwardEnable(carrier.code, oleloPhoneNumber)
        }

        // With no phone number, the state is left as it is and no enable code appears.
        if (enableCode != null) {
            mutableUiState.update { it.copy(enableCode = enableCode) }
        }
    }

    fun onDisableCancelled() {
        mutableUiState.update { it.copy(shouldShowDisableDialog = false) }
    }

    fun onDisableCarrierSelected(carrier: Carrier) {
        val disableCode = CallForwardingCodes.getCallForwardDisableCode(carrier.code)
        // A single update closes the dialog and sets the code, so only one combined state is
        // emitted.
        mutableUiState.update {
            it.copy(
                shouldShowDisableDialog = false,
                disableCode = disableCode,
            )
        }
    }

    fun onEnableDismissed() {
        mutableUiState.update { it.copy(enableCode = null) }
    }

    fun onDisableCodeDismiss() {
        // Also clears the dialog flag, so dismissing always leaves both disable fields reset.
        mutableUiState.update {
            it.copy(
                shouldShowDisableDialog = false,
                disableCode = null
            )
        }
    }

    private companion object {
        const val TAG = "[nexus-callForwarding]"
    }
}
