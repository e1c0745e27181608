/*
 * The end of sign-up: the account is ready, and "start calling" leaves for the app.
 */
package common

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.evrevia.olelo.R

@Suppress("UNUSED_PARAMETER")
@Composable
fun AccountCreatedScreen(modifier: Modifier, uiState: AccountCreatedUiState, onStartCalling: () -> Unit) {
    Column(
        modifier = modifier.fillMaxSize().padding(20.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        AppText(
            stringResource(R.string.account_created_title),
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.headlineMedium,
        )
        Spacer(Modifier.height(16.dp))
        AppText(stringResource(R.string.account_created_message), textAlign = TextAlign.Center)
        Spacer(Modifier.height(32.dp))
        AppButton(onClick = onStartCalling, modifier = Modifier.fillMaxWidth().testTag("startCallingButton")) {
            AppText(stringResource(R.string.start_calling))
        }
    }
}
