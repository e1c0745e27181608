/*
 * Holds the About screen's state in one MutableStateFlow of AboutState. That state is seeded at
 * construction, refreshed in onStart and updated by connectivity callbacks, then mapped into
 * uiState. The selected compliance link lives there too: onUrlTapped sets it and navigates, a back
 * action clears it, and screenState derives the title from it.
 */
package com.evrevia.olelo.about

import android.content.Context
import androidx.lifecycle.viewModelScope
import com.evrevia.olelo.R
import com.evrevia.olelo.api.connectivity.ConnectivityMonitor
import com.evrevia.olelo.main.AppScreenContextActionsState
import com.evrevia.olelo.main.BaseViewModel
import com.evrevia.olelo.main.ScreenState
import com.quasavo.ucm.MeruUCM
import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import common.AboutState
import common.AboutUiState
import o.CallManager
import common.CaptionsStateReset
import common.ConnectionServiceAvailableCheck
import common.FeatureFlagManager
import common.ScreenSharedState
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

@HiltViewModel
class AboutScreenViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val connectionServiceAvailableCheck: ConnectionServiceAvailableCheck,
    private val callManager: CallManager,
    private val connectivityMonitor: ConnectivityMonitor,
    private val featureFlagManager: FeatureFlagManager,
    sharedState: ScreenSharedState
) : BaseViewModel(sharedState), CaptionsStateReset {
    /**
     * Values are read once here. onStart reads them again because they may change while the screen
     * is stopped.
     */
    private val stateFlow = MutableStateFlow(
        AboutState(
            connected = connectivityMonitor.isConnected(),
            uoomDetails = MeruUCM.getInstance().getUOOMDetails(),
            maxFlags = featureFlagManager.isFeatureEnabled(),
        )
    )
    /**
     * With Eagerly and the current value as seed, collectors get a value at once and the mapping
     * runs even with no subscriber.
     */
    val uiState: StateFlow<AboutUiState> = stateFlow.map { it.toUiState() }.stateIn(viewModelScope, SharingStarted.Eagerly, stateFlow.value.toUiState())

    override fun handleNavigationAction(action: AppScreenContextActionsState.NavigationAction): Boolean {
        if (action == AppScreenContextActionsState.NavigationAction.BACK) {
            if (stateFlow.value.complianceUri != null) {
                // Back from a compliance page restores the plain About title. The update is
                // skipped when nothing is selected.
                stateFlow.update { it.copy(complianceUri = null) }
            }
        }
        // Always returns false, so the back action is never reported as handled here.
        return false
    }

    /**
     * A null complianceUri or any other value, APP_WEB included, gives the About title.
     */
    override val screenState: ScreenState get() = ScreenState.TitleState(
        title = when (stateFlow.value.complianceUri) {
            ComplianceUri.EULA -> context.getString(R.string.end_user_license_agreement)
            ComplianceUri.PRIVACY -> context.getString(R.string.privacy_policy)
            ComplianceUri.OPEN_SOURCE -> context.getString(R.string.open_source_software_disclosure)
            ComplianceUri.PRIVACY_SETTINGS -> context.getString(R.string.privacy_portal)
            else -> context.getString(R.string.about)
        }
    )

    override fun onStart() {
        super.onStart()

        // The tag matches logTag, so the removeListener call in onStop undoes this
        // registration.
        connectivityMonitor.addListener("[about]", this)

        stateFlow.update {it.copy( connected = connectivityMonitor.isConnected(), confirmEnabled = connectionServiceAvailableCheck.isAvailable(), inputText = callManager.inputText(), uoomDetails = MeruUCM.getInstance().getUOOMDetails())}
    }

    override fun onStop() {
        super.onStop()

        connectivityMonitor.removeListener(logTag)
    }

    override fun onConnectivityChanged(isConnected: Boolean) {
        stateFlow.update {it.copy( connected = isConnected)}
    }

    override val logTag: String = "[about]"

    fun dialNumber(value: String) {
        // Empty input is ignored, and any other string goes to dial unchanged.
        if (value.isNotEmpty()) {
            callManager.dial(value)
        }
    }

    fun onUrlTapped(complianceUrl: ComplianceUri) {
        stateFlow.update {
            it.copy(complianceUri = complianceUrl)
        }
        updateContextActions()
        // The URL is encoded to fit one route segment, so "a/b" becomes "a%2Fb" and its slashes do
        // not split the route.
        navigateTo("about/" + URLEncoder.encode(complianceUrl.url, StandardCharsets.UTF_8.toString()))
    }
    companion object
}
