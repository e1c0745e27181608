/*
 * The call-forwarding screen's content: what forwarding does, and one button that turns it on, or
 * off once it is on.
 */
package common

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.unit.dp
import com.evrevia.olelo.R

@Composable
fun ToggleButton(
    modifier: Modifier = Modifier,
    isEnabled: Boolean,
    onTapDisable: () -> Unit,
    onTapEnable: () -> Unit,
) {
    // Fills the space it is given, with 20dp above and below, and 24dp between the explanation and
    // the button.
    Column(modifier = modifier.fillMaxSize().padding(vertical = 20.dp), verticalArrangement = Arrangement.spacedBy(24.dp)) {
        AppText(text = stringResource(R.string.call_forwarding_explanation), style = ThemeAccess.typography.body)
        // Both the handler and the label follow isEnabled: while forwarding is on, a tap calls
        // onTapDisable and the label reads the disable string. The button changes only when the
        // caller passes a new isEnabled.
        AppButton(
            onClick = if (isEnabled) onTapDisable else onTapEnable,
            modifier = Modifier.fillMaxWidth().metaSemantics { contentDescription = "call forwarding toggle" },
        ) {
            Text(stringResource(if (isEnabled) R.string.disable_call_forwarding else R.string.enable_call_forwarding))
        }
    }
}
