/*
 * The agreements step of sign-up: a checklist of the agreements, each opened to be read and
 * accepted. Once all are accepted the account is created. A failed request shows its error; when
 * no number is free in the chosen area code, another area code is offered.
 */
package com.evrevia.olelo.onboarding.agreements

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.evrevia.olelo.R
import com.evrevia.olelo.compose.views.AppDialog
import com.evrevia.olelo.compose.views.LoadingDialog
import com.evrevia.olelo.onboarding.NavState
import com.evrevia.olelo.onboarding.OnboardingTopAppBar
import com.evrevia.olelo.onboarding.OnboardingUiState
import com.evrevia.olelo.onboarding.SignupAnalytics
import com.evrevia.olelo.onboarding.address.AreaCodeSelectionPopup
import com.evrevia.olelo.onboarding.message
import com.evrevia.olelo.utils.SignupView
import common.AgreementsUiState
import common.AppButton
import common.AppText

/**
 * Draws at most one overlay, picked by a fixed priority over uiState, then the agreement checklist
 * under the onboarding header. Every user act leaves through a callback. Rows and the agreement
 * dialog all report through onAgreementAction with the agreement's documentId, so the state holder
 * decides what opening, accepting or closing changes. The only local state is the area code the
 * popup edits.
 */
@Composable
fun AgreementsScreen(
    modifier: Modifier,
    uiState: AgreementsUiState,
    onAgreementAction: (AgreementAction) -> Unit,
    onAreaCodeSelected: (String) -> Unit,
    onCancel: () -> Unit,
    onErrorDismissed: (String?) -> Unit,
    onCreateAccountTapped: () -> Unit,
) {
    val context = LocalContext.current
    // Held with remember, not rememberSaveable, so the pick goes back to "" when the screen leaves
    // composition or the activity is recreated.
    val selectedAreaCode = remember { mutableStateOf("") }

    when {
        // The first true branch wins. With isLoading and an error both set, only the loading
        // dialog shows. An open agreement's dialog waits until no error or area-code popup is
        // pending.
        uiState.isLoading -> LoadingDialog(stringResource(R.string.validating))
        // onConfirm passes the error's code, which may be null, to onErrorDismissed.
        uiState.error != null -> AppDialog(
            text = uiState.error.message(context),
            confirmButtonTextRes = R.string.ok,
            onConfirm = { onErrorDismissed(uiState.error.code) },
        )
        // The popup edits selectedAreaCode across recompositions, and the chosen code goes
        // straight to onAreaCodeSelected.
        uiState.showAreaCodePopup -> AreaCodeSelectionPopup(
            areaCodes = uiState.areaCodes,
            selectedArea = null,
            selectedAreaCode = selectedAreaCode,
            dismissButtonText = null,
            onAreaCodeSelected = onAreaCodeSelected,
        )
        // Accept and Close send the same documentId and differ only in the action type.
        uiState.selectedAgreement != null -> {
            val agreement = uiState.selectedAgreement
            AppDialog(
                title = agreement.title,
                text = agreement.body,
                confirmButtonTextRes = R.string.i_accept,
                onConfirm = { onAgreementAction(AgreementAction.AcceptAgreement(agreement.documentId)) },
                dismissButtonTextRes = R.string.close,
                onDismiss = { onAgreementAction(AgreementAction.DismissAgreement(agreement.documentId)) },
            )
        }
    }

    // Step 6 out of SIGNUP_STEPS (6), so OnboardingUiState computes Progress(6, 6). NavState's
    // defaults give the "cancel" label with showDialog true, and no logo is shown.
    OnboardingTopAppBar(
        modifier = modifier,
        uiState = OnboardingUiState(
            false,
            SignupAnalytics(6, screenName = SignupView.AGREEMENT.value),
            NavState(onClick = onCancel),
        ),
    ) {
        Box(Modifier.fillMaxSize().padding(20.dp)) {
            // The 80dp bottom padding lets the last rows scroll clear of the button, which is
            // aligned to the bottom of the same Box and drawn over the column.
            Column(Modifier.padding(bottom = 80.dp).verticalScroll(rememberScrollState())) {
                AppText(
                    stringResource(R.string.agreements_title),
                    fontWeight = FontWeight.Bold,
                    style = MaterialTheme.typography.headlineMedium,
                )
                Spacer(Modifier.height(24.dp))
                // The row's full width is clickable and opens the agreement. The test tag embeds
                // documentId, so two agreements with the same id would share a tag.
                uiState.agreements.forEach { agreement ->
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable { onAgreementAction(AgreementAction.OpenChecklist(agreement.documentId)) }
                            .testTag("agreement-${agreement.documentId}"),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // A null onCheckedChange makes the checkbox display only. It mirrors
                        // isAccepted, and the user can accept only through the dialog.
                        Checkbox(checked = agreement.isAccepted, onCheckedChange = null)
                        // Falls back to the title only when the summary is empty; a summary of
                        // spaces is shown as it is.
                        AppText(agreement.summary.ifEmpty { agreement.title }, maxLines = 2)
                    }
                }
            }
            // isNotEmpty is needed because all{} is true on an empty list, so without it an empty
            // checklist would enable the button. With three agreements and two accepted, the
            // button stays disabled.
            AppButton(
                onClick = onCreateAccountTapped,
                modifier = Modifier.fillMaxWidth().align(Alignment.BottomCenter).testTag("createAccountButton"),
                enabled = uiState.agreements.isNotEmpty() && uiState.agreements.all { it.isAccepted } && !uiState.isLoading,
            ) { AppText(stringResource(R.string.create_account)) }
        }
    }
}
