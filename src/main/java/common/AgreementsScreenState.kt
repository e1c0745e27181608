/*
 * The agreements step: the checklist and which item is open, whether a request runs, its error,
 * the area codes offered when no number is free in the chosen one, and whether the account was
 * created. toUiState gives what the screen and the graph read.
 */
package common

import com.evrevia.olelo.utils.AsyncDataState

data class AgreementsScreenState(
    val state: AsyncDataState,
    val agreements: List<AgreementItem> = emptyList(),
    val selectedDocumentId: String? = null,
    val error: ErrorInfoMapper? = null,
    val signupInProgress: Boolean = false,
    val addressUnverified: Boolean = false,
    val areaCodes: List<String> = emptyList(),
    val hasAreaCodes: Boolean = false,
    val accountCreated: Boolean = false,
) {
    fun toUiState() = AgreementsUiState(
        isLoading = state == AsyncDataState.IN_TRANSIT,
        agreements = agreements,
        selectedAgreement = agreements.firstOrNull { it.documentId == selectedDocumentId },
        error = error,
        areaCodes = areaCodes,
        showAreaCodePopup = hasAreaCodes,
        isAccountCreated = accountCreated,
        isSignInRequested = signupInProgress && error == null,
    )
}

/** isSignInRequested: the backend said sign-up was already done, and the user read its error. */
data class AgreementsUiState(
    val isLoading: Boolean,
    val agreements: List<AgreementItem>,
    val selectedAgreement: AgreementItem?,
    val error: ErrorInfoMapper?,
    val areaCodes: List<String>,
    val showAreaCodePopup: Boolean,
    val isAccountCreated: Boolean,
    val isSignInRequested: Boolean,
)
