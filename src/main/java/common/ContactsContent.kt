package common

import android.content.Context
import android.content.Intent
import android.provider.ContactsContract
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import com.evrevia.olelo.R
import com.evrevia.olelo.compose.views.AppDialog
import com.evrevia.olelo.contacts.ui.list.ContactListWithSearch
import java.text.Normalizer

/**
 * The contacts screen: the searchable list, selection for deletion, pull to refresh, and the error
 * dialog while an error is set.
 */
@Composable
fun ContactsContent(
    modifier: Modifier,
    uiState: ContactsUiState,
    permissionRevoked: Boolean,
    onItemTapped: (Long) -> Unit,
    onAcknowledgeErrorMessage: (Long) -> Unit,
    onDeleteItems: (List<Long>) -> Unit,
    onRefreshRequested: () -> Unit,
    onItemSelectionToggled: (Long, Boolean) -> Unit,
) {
    uiState.errorId?.let { errorId ->
        AppDialog(
            onDismiss = { onAcknowledgeErrorMessage(errorId) },
            dismissButtonTextRes = R.string.ok,
            textRes = R.string.delete_operation_failed,
        )
    }
    ContactListWithSearch(
        modifier = modifier,
        contacts = uiState.items,
        isSelectable = uiState.selectionMode,
        collator = uiState.collator,
        hasReadPermission = !permissionRevoked,
        isRefreshing = uiState.loading,
        onRefresh = onRefreshRequested,
        onClick = onItemTapped,
        onSelectedIdsChanged = onDeleteItems,
        onFavoriteChange = onItemSelectionToggled,
    )
}

/** The search field above the contacts list; the keyboard's search key only hides the keyboard. */
@Composable
fun SearchTextField(searchText: MutableState<String>, focusManager: FocusManager) {
    OutlinedTextField(
        value = searchText.value,
        onValueChange = { searchText.value = it },
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 8.dp),
        placeholder = { Text(stringResource(R.string.search)) },
        singleLine = true,
        keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
        keyboardActions = KeyboardActions(onSearch = { focusManager.clearFocus() }),
    )
}

/** The list's container: it takes the room left below the search field. */
fun Modifier.listContainer(): Modifier = this.padding(top = 4.dp)

/** Search text without accents or surrounding spaces, so "José " finds "Jose". */
fun normalizeForSearch(text: String): String =
    Normalizer.normalize(text.trim(), Normalizer.Form.NFD).replace(Regex("\\p{Mn}+"), "")

/** Whether a value is there (not null). */
fun Any?.isPresent(): Boolean = this != null

/** Hands the add-contact request over to the device's contact editor. */
object ContactsPermissionHelper {
    fun dismiss(context: Context) {
        context.startActivity(
            Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
        )
    }
}
