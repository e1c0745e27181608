/*
 * Draws the call-history list from items and reports each user action through callbacks. The list
 * keeps only the search text itself; selection, loading and paging come from the caller and are
 * read back from items on each recomposition.
 */
package o

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.evrevia.olelo.R
import common.CallLogListItem
import common.TimeFormatter

/**
 * The call-history list: a search field, then calls grouped under their day. A tap opens a call,
 * a long press selects it; while calls are selected, taps toggle them and a button deletes them.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalFoundationApi::class)
@Composable
fun CallLogsList(
    modifier: Modifier,
    items: List<CallLogListItem>,
    isLoading: Boolean,
    canLoadMore: Boolean,
    onRefresh: () -> Unit,
    onItemTap: (String) -> Unit,
    onRequestDelete: (List<String>) -> Unit,
    onToggleSelect: (String, Boolean) -> Unit,
    onRequestLoadMore: () -> Unit,
    onFilterTextChanged: (String) -> Unit,
) {
    // rememberSaveable keeps the typed text when the activity is recreated. The caller hears of
    // changes only through onFilterTextChanged and never sets the text back.
    var filter by rememberSaveable { mutableStateOf("") }
    // Selection mode is derived, not stored: it is on whenever at least one Entry in items is
    // marked selected. Headers never count, and these ids feed both the delete button and the tap
    // handling.
    val selected = items.filterIsInstance<CallLogListItem.Entry>().filter { it.selected }.map { it.id }
    Column(modifier.fillMaxSize()) {
        OutlinedTextField(
            value = filter,
            onValueChange = {
                filter = it
                onFilterTextChanged(it)
            },
            modifier = Modifier.fillMaxWidth().padding(8.dp),
            placeholder = { Text(stringResource(R.string.search)) },
            singleLine = true,
        )
        // The delete button appears only while something is selected and passes the ids collected
        // above. For example, two selected entries produce a list of those two ids.
        if (selected.isNotEmpty()) {
            Button(onClick = { onRequestDelete(selected) }, modifier = Modifier.padding(horizontal = 8.dp)) {
                Text(stringResource(R.string.delete))
            }
        }
        // The indicator shows while isLoading is true, so the caller has to clear isLoading when
        // the refresh ends.
        PullToRefreshBox(isRefreshing = isLoading, onRefresh = onRefresh, modifier = Modifier.fillMaxSize()) {
            LazyColumn(Modifier.fillMaxSize()) {
                // In selection mode a tap toggles an entry instead of opening it. A long press
                // always toggles it, so the first long press is what starts selection mode.
                items(items) { item ->
                    when (item) {
                        is CallLogListItem.Header -> Text(
                            item.title,
                            modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                            style = MaterialTheme.typography.titleSmall,
                        )
                        is CallLogListItem.Entry -> Row(
                            modifier = Modifier
                                .fillMaxWidth()
                                .combinedClickable(
                                    onClick = { if (selected.isEmpty()) onItemTap(item.id) else onToggleSelect(item.id, !item.selected) },
                                    onLongClick = { onToggleSelect(item.id, !item.selected) },
                                )
                                .padding(horizontal = 16.dp, vertical = 8.dp),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.SpaceBetween,
                        ) {
                            Column(Modifier.weight(1f)) {
                                // Spam entries show the spam label in place of the name, and both
                                // missed and spam calls are drawn in the error color.
                                Text(
                                    if (item.isSpam) stringResource(R.string.spam_likely) else item.name,
                                    color = if (item.isMissed || item.isSpam) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.onSurface,
                                    style = MaterialTheme.typography.bodyLarge,
                                )
                                // The number and the formatted date share one line, separated by
                                // two spaces.
                                Text(
                                    item.number + "  " + TimeFormatter.formatDate(item.timestamp),
                                    style = MaterialTheme.typography.bodySmall,
                                )
                            }
                            // Checkboxes show only in selection mode. Checking one sends the box's
                            // new value rather than the inverse of item.selected.
                            if (selected.isNotEmpty()) {
                                Checkbox(checked = item.selected, onCheckedChange = { onToggleSelect(item.id, it) })
                            }
                        }
                    }
                }
            }
        }
    }
    if (canLoadMore) {
        // The key is the item count, headers included. The effect runs when it enters composition
        // and again whenever items.size changes, so each load that adds rows triggers the next
        // request while canLoadMore stays true. A load that adds no rows does not repeat the
        // request.
        LaunchedEffect(items.size) { onRequestLoadMore() }
    }
}
