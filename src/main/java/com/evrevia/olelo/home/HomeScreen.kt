/*
 * Draws the home grid of pinned contacts and, on request, a bottom sheet of contacts to pin. Every
 * change leaves through the callbacks, so the grid and the sheet's list only change when the
 * caller passes a new uiState. Whether the sheet shows is local state, separate from sheetState.
 * Picking a contact calls onAdd first, then launches dismissAddShortcutSheet on the remembered
 * coroutine scope with both the flag and the sheet state.
 */
@file:OptIn(ExperimentalMaterial3Api::class, ExperimentalFoundationApi::class)

package com.evrevia.olelo.home

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.evrevia.olelo.R
import com.evrevia.olelo.incall.compose.ContactAvatar
import common.Contact
import kotlinx.coroutines.launch
import shared.HomeScreenUiState

/**
 * The pinned contacts as tiles: a tap calls the contact's first number, a long press unpins it.
 * The last tile pins another contact from a sheet of the others; with no contacts to offer, the
 * app's settings are a tap away (for the contacts permission).
 */
@Composable
fun HomeScreen(
    modifier: Modifier,
    uiState: HomeScreenUiState,
    onCall: (String) -> Unit,
    onAdd: (Long) -> Unit,
    onDelete: (Long) -> Unit,
    onSettings: () -> Unit,
) {
    // Kept with remember, not rememberSaveable, so an open sheet is closed again after the
    // activity is recreated.
    val showAddSheet = remember { mutableStateOf(false) }
    val sheetState = rememberModalBottomSheetState()
    val scope = rememberCoroutineScope()
    // The grid has three fixed columns, and the add tile is the item after every shortcut, so with
    // no shortcuts it sits alone in the first cell.
    LazyVerticalGrid(columns = GridCells.Fixed(3), modifier = modifier.fillMaxSize().padding(8.dp)) {
        // Tiles are keyed by contact id, and Compose throws on duplicate keys, so each id may
        // appear only once in shortcuts. A contact with no phone numbers does nothing on tap.
        items(uiState.shortcuts, key = { it.id }) { contact ->
            ShortcutTile(
                contact,
                Modifier.combinedClickable(
                    onClick = { contact.phoneNumbers.firstOrNull()?.let { onCall(it.number) } },
                    onLongClick = { onDelete(contact.id) },
                ),
            )
        }
        // The add tile only sets the flag; the sheet below appears on the next recomposition.
        item {
            Text(
                stringResource(R.string.add_shortcut),
                modifier = Modifier.clickable { showAddSheet.value = true }.padding(24.dp),
                textAlign = TextAlign.Center,
            )
        }
    }
    // The sheet is composed only while the flag is set; a swipe or scrim tap clears it through
    // onDismissRequest.
    if (showAddSheet.value) {
        ModalBottomSheet(onDismissRequest = { showAddSheet.value = false }, sheetState = sheetState) {
            // With no contacts, the settings button is the sheet's only content, because the list
            // below then has no items.
            if (uiState.contacts.isEmpty()) {
                TextButton(onClick = onSettings, modifier = Modifier.padding(16.dp)) { Text(stringResource(R.string.open_settings)) }
            }
            LazyColumn {
                items(uiState.contacts, key = { it.id }) { contact ->
                    Text(
                        contact.displayName,
                        modifier = Modifier
                            .fillMaxWidth()
                            .clickable {
                                // onAdd runs before the sheet starts closing, and the list keeps
                                // showing uiState.contacts until the caller updates it.
                                onAdd(contact.id)
                                // The close runs in a coroutine, so the click handler returns at
                                // once.
                                scope.launch { dismissAddShortcutSheet(showAddSheet, sheetState) }
                            }
                            .padding(horizontal = 24.dp, vertical = 16.dp),
                    )
                }
            }
        }
    }
}

/**
 * The caller's modifier carries the click handlers, and the padding comes after it, so the padded
 * area also takes clicks.
 */
@Composable
private fun ShortcutTile(contact: Contact, modifier: Modifier) {
    Column(modifier.padding(8.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        // The thumbnail wins over the full avatar. With neither, photoUri is null and
        // ContactAvatar has only the name.
        ContactAvatar(name = contact.displayName, photoUri = contact.thumbnailUri?.value ?: contact.avatarUri?.value, size = 64.dp)
        // Names longer than two lines are cut at the second line.
        Text(contact.displayName, textAlign = TextAlign.Center, maxLines = 2)
    }
}
