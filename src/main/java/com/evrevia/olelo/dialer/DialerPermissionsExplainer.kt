/*
 * Shows a modal bottom sheet that explains a list of Android permission strings to the user before
 * they continue. permissionInfoFor turns each permission into an entry holding icon, title and
 * text resources, and returns null for permissions it does not know. The sheet builds a fixed
 * header and then one row per entry that survives, followed by a full-width button. Every way of
 * closing the sheet ends by calling onReadyTap, and the sheet state is shared between the sheet
 * itself and the button's hide call.
 */
package com.evrevia.olelo.dialer

import android.Manifest
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Divider
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.ModalBottomSheetDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.evrevia.olelo.R
import com.evrevia.olelo.compose.theme.ClampedFontSize as FontScaleClamp
import kotlinx.coroutines.launch
import model.PermissionInfo
import sdk.pendo.io.pendoStateModifier

/**
 * Bottom sheet listing each requested permission with an icon, a title and a
 * short explanation.
 *
 * Tapping the button hides the sheet and invokes [onReadyTap]; dismissing the
 * sheet invokes [onReadyTap] as well.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DialerPermissionsExplainer(
    permissions: List<String>,
    onReadyTap: () -> Unit,
) {
    // Both phone permissions map to the same entry, so duplicates are dropped.
    val items = permissions.mapNotNull { permissionInfoFor(it) }.distinct()
    // Scope bound to this composition; the button uses it to run the suspending hide() outside the
    // click callback.
    val coroutineScope = rememberCoroutineScope()
    // skipPartiallyExpanded opens the sheet fully, with no half-height stop, and
    // confirmValueChange returning true accepts every state change, including swiping it hidden.
    val sheetState = rememberModalBottomSheetState(
        skipPartiallyExpanded = true,
        confirmValueChange = { true },
    )
    // Back press is disabled by the sheet properties, so the only ways out are onDismissRequest
    // (swipe or outside tap) and the button.
    ModalBottomSheet(
        onDismissRequest = {
            onReadyTap()
        },
        modifier = Modifier.pendoStateModifier(sheetState),
        sheetState = sheetState,
        containerColor = MaterialTheme.colorScheme.surface,
        tonalElevation = 0.dp,
        properties = ModalBottomSheetDefaults.properties(shouldDismissOnBackPress = false),
    ) {
        FontScaleClamp {
            // verticalScroll lets the content scroll inside the sheet when a long permission list
            // is taller than the screen.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 20.dp)
                    .verticalScroll(rememberScrollState()),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Top,
            ) {
                Spacer(modifier = Modifier.height(32.dp))
                Icon(
                    painter = painterResource(id = R.drawable.ic_permissions),
                    contentDescription = "permissions",
                    tint = MaterialTheme.colorScheme.primary,
                )
                Spacer(modifier = Modifier.height(16.dp))
                Text(
                    text = stringResource(R.string.new_permissions_title),
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.headlineSmall,
                )
                Spacer(modifier = Modifier.height(16.dp))
                Text(
                    text = stringResource(R.string.new_permissions_text),
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.bodyLarge,
                )
                // The divider separates the generic header from the per-permission rows, with a
                // 16dp gap on each side.
                Spacer(modifier = Modifier.height(16.dp))
                Divider()
                Spacer(modifier = Modifier.height(16.dp))
                // Rows appear in the order each entry first occurs in permissions. For example,
                // [RECORD_AUDIO, READ_PHONE_STATE] gives a microphone row and then a phone row. An
                // empty or fully unknown list leaves only the header and the button.
                for (info in items) {
                    // The title is resolved once and reused for the row's semantics, the icon's
                    // description and the bold heading text.
                    val permissionTitle = stringResource(info.title)
                    // With mergeDescendants false, the row carries the title as its own
                    // description while its icon and texts remain separate accessibility nodes.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .semantics(mergeDescendants = false) {
                                contentDescription = permissionTitle
                            },
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Icon(
                            painter = painterResource(id = info.icon),
                            contentDescription = permissionTitle,
                            modifier = Modifier.size(24.dp),
                        )
                        // weight(1f) gives the text column all width left after the 24dp icon and
                        // 16dp padding, so long explanations wrap instead of overflowing the row.
                        Column(
                            modifier = Modifier
                                .padding(start = 16.dp)
                                .weight(1f),
                            verticalArrangement = Arrangement.spacedBy(4.dp),
                            horizontalAlignment = Alignment.Start,
                        ) {
                            Text(
                                text = permissionTitle,
                                style = MaterialTheme.typography.bodyLarge.copy(
                                    fontWeight = FontWeight.Bold,
                                ),
                            )
                            Text(
                                text = stringResource(info.text),
                                style = MaterialTheme.typography.bodyLarge,
                            )
                        }
                    }
                    // This spacer also follows the last row, so the button sits 16dp plus 24dp
                    // below the final permission.
                    Spacer(modifier = Modifier.height(16.dp))
                }
                Spacer(modifier = Modifier.height(24.dp))
                // The fixed description set in semantics is what accessibility services announce
                // for the button, independent of the localized label.
                Button(
                    modifier = Modifier
                        .fillMaxWidth()
                        .semantics { contentDescription = "get started button" },
                    onClick = {
                        // Start hiding the sheet and notify the caller right
                        // away, without waiting for the animation to finish.
                        coroutineScope.launch { sheetState.hide() }
                        onReadyTap()
                    },
                ) {
                    Text(text = stringResource(R.string.new_permissions_button))
                }
            }
        }
    }
}

/**
 * Returns null for any permission not listed, including future or misspelled ones, so the caller's
 * mapNotNull drops it silently and no row is shown.
 */
private fun permissionInfoFor(permission: String): PermissionInfo? = when (permission) {
    Manifest.permission.RECORD_AUDIO -> PermissionInfo(
        icon = R.drawable.ic_permissions_microphone,
        title = R.string.new_permissions_mic_title,
        text = R.string.new_permissions_mic_text,
    )
    // Both phone permissions yield the same icon and strings, so requesting either or both shows a
    // single phone entry after distinct().
    Manifest.permission.READ_PHONE_NUMBERS,
    Manifest.permission.READ_PHONE_STATE -> PermissionInfo(
        icon = R.drawable.ic_permissions_phone,
        title = R.string.new_permissions_phone_title,
        text = R.string.new_permissions_phone_text,
    )
    // BLUETOOTH_CONNECT and POST_NOTIFICATIONS get their own entries only when they appear in the
    // list passed in; nothing here checks the API level.
    Manifest.permission.BLUETOOTH_CONNECT -> PermissionInfo(
        icon = R.drawable.ic_permissions_bluetooth,
        title = R.string.new_permissions_bluetooth_title,
        text = R.string.new_permissions_bluetooth_text,
    )
    Manifest.permission.POST_NOTIFICATIONS -> PermissionInfo(
        icon = R.drawable.ic_permissions_notifications,
        title = R.string.new_permissions_notifications_title,
        text = R.string.new_permissions_notifications_text,
    )
    else -> null
}
