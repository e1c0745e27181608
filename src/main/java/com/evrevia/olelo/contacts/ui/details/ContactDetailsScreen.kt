/*
 * Draws one contact's details from the view model's uiState as a single LazyColumn, and sends
 * every tap back to the view model. Nothing is drawn while the state holds no contact. When the
 * view model reports that it is showing the call history, the header, number and action rows are
 * left out, and only the call list and its see-all button remain.
 */
package com.evrevia.olelo.contacts.ui.details

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.evrevia.olelo.R
import com.evrevia.olelo.incall.compose.ContactAvatar
import common.TimeFormatter

/**
 * One contact: its avatar and name, a favourite switch, its numbers (a tap dials), block or unblock
 * and delete, then its latest calls (a tap opens the call) with the whole list a tap away.
 */
@Composable
fun ContactDetailsScreen(modifier: Modifier, viewModel: ContactDetailsScreenViewModel) {
    // collectAsStateWithLifecycle collects only while the host is at least STARTED; at other times
    // the screen keeps the last state it received.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    // Returning here composes nothing, so the screen stays blank while state.contact is null.
    val contact = state.contact ?: return
    LazyColumn(modifier.fillMaxSize().padding(16.dp)) {
        if (!viewModel.isShowingCallHistory()) {
            item {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // Uses the full picture if there is one, then the thumbnail, and otherwise
                    // passes null.
                    ContactAvatar(name = contact.displayName, photoUri = contact.photoUri?.value ?: contact.thumbnailUri?.value, size = 72.dp)
                    Text(contact.displayName, style = MaterialTheme.typography.titleLarge, modifier = Modifier.padding(start = 16.dp).weight(1f))
                    Checkbox(checked = state.isFavorite, onCheckedChange = viewModel::onFavoriteTap)
                }
            }
            items(state.numbers) { number ->
                Text(
                    number.number,
                    modifier = Modifier.fillMaxWidth().clickable { viewModel.onDialTap(number) }.padding(vertical = 12.dp),
                    style = MaterialTheme.typography.bodyLarge,
                )
            }
            item {
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    if (state.canBlock) {
                        // One button both blocks and unblocks: its handler and its label are
                        // chosen from isBlocked on each composition. When canBlock is false only
                        // the delete button remains.
                        TextButton(onClick = if (state.isBlocked) viewModel::onUnblockContact else viewModel::onBlockContact) {
                            Text(stringResource(if (state.isBlocked) R.string.unblock else R.string.block))
                        }
                    }
                    TextButton(onClick = viewModel::onDeleteContact) { Text(stringResource(R.string.delete)) }
                }
                Text(stringResource(R.string.call_history), style = MaterialTheme.typography.titleMedium, modifier = Modifier.padding(top = 16.dp))
            }
        }
        // Keying on callId keeps each row's identity when the list changes. LazyColumn throws if
        // two logs share a callId.
        items(state.callLogs, key = { it.callId }) { log ->
            Text(
                TimeFormatter.formatDate(log.timestamp) + "  " + log.number,
                modifier = Modifier.fillMaxWidth().clickable { viewModel.onCallLogTap(log.callId) }.padding(vertical = 8.dp),
            )
        }
        if (state.hasMoreCalls) {
            item { TextButton(onClick = viewModel::onSeeAllTapped) { Text(stringResource(R.string.see_all)) } }
        }
    }
}
