/*
 * The account screen: the holder's name and user name, the home and emergency addresses, and the
 * ways on to change the password and to deactivate the account. It draws the model's uiState: a
 * spinner while the details are on their way, a line when the device is offline, and the error
 * of a failed fetch in a dialog whose dismissal passes the error's id on.
 */
package common

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.evrevia.olelo.R
import com.evrevia.olelo.compose.views.AppDialog
import com.evrevia.olelo.myaccount.UserAddress
import com.evrevia.olelo.myaccount.UserAddressType
import com.evrevia.olelo.myaccount.viewmodel.AccountViewModel

/**
 * onAddressEdit opens the home address, onAddressDelete the emergency address (each is handed the
 * address shown, or an empty one of its type), onSignOutRequested the password change and onLogoutRequested the deactivation; onOrderSelected takes the id of the
 * error being dismissed. The controller also passes onSaveRequested, onCancelRequested and
 * onRefreshRequested, which this screen offers no control for.
 */
@Composable
fun AccountScreen(
    modifier: Modifier = Modifier,
    model: AccountViewModel,
    onSaveRequested: () -> Unit,
    onCancelRequested: () -> Unit,
    onRefreshRequested: () -> Unit,
    onSignOutRequested: () -> Unit,
    onAddressEdit: (UserAddress) -> Unit,
    onAddressDelete: (UserAddress) -> Unit,
    onLogoutRequested: () -> Unit,
    onOrderSelected: (Long) -> Unit,
) {
    val uiState by model.uiState.collectAsStateWithLifecycle()

    uiState.errorInfo?.let { error ->
        AppDialog(
            dismissButtonTextRes = R.string.ok,
            onDismiss = { onOrderSelected(error.id) },
            textRes = error.messageRes,
            text = error.message ?: stringResource(R.string.generic_error),
        )
    }

    Box(modifier = modifier.fillMaxSize()) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            if (!uiState.isConnected) {
                AppText(
                    text = stringResource(R.string.error_no_internet_msg),
                    modifier = Modifier.metaSemantics { contentDescription = "account offline" },
                    color = ThemeAccess.colorScheme.error,
                )
            }
            AccountField(stringResource(R.string.account_name), uiState.name?.trim().orEmpty())
            AccountField(stringResource(R.string.account_user_name), uiState.userName.orEmpty())
            AccountField(stringResource(R.string.account_phone_number), uiState.phoneNumber.orEmpty())
            AccountField(stringResource(R.string.account_olelo_number), uiState.oleloNumber.orEmpty())
            HorizontalDivider()
            AccountField(
                stringResource(R.string.home_address),
                uiState.homeAddress?.formatAddress().orEmpty(),
                Modifier.clickable { onAddressEdit(uiState.homeAddress ?: UserAddress(type = UserAddressType.HOME)) },
            )
            AccountField(
                stringResource(R.string.emergency_address),
                uiState.emergencyAddress?.formatAddress().orEmpty(),
                Modifier.clickable { onAddressDelete(uiState.emergencyAddress ?: UserAddress(type = UserAddressType.EMERGENCY)) },
            )
            HorizontalDivider()
            AppText(
                text = stringResource(R.string.change_password),
                modifier = Modifier.fillMaxWidth().clickable { onSignOutRequested() },
                style = ThemeAccess.typography.label,
            )
            AppText(
                text = stringResource(R.string.deactivate_account),
                modifier = Modifier.fillMaxWidth().clickable { onLogoutRequested() },
                color = ThemeAccess.colorScheme.error,
                style = ThemeAccess.typography.label,
            )
        }
        if (uiState.isLoading) {
            CircularProgressIndicator(modifier = Modifier.align(Alignment.Center))
        }
    }
}

@Composable
private fun AccountField(label: String, value: String, modifier: Modifier = Modifier) {
    Column(modifier = modifier.fillMaxWidth().metaSemantics(true) { contentDescription = label }) {
        AppText(text = label, style = ThemeAccess.typography.label)
        AppText(text = value, style = ThemeAccess.typography.body)
    }
}
