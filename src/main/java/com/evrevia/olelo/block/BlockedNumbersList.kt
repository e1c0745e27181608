/*
 * Shows a list of blocked phone numbers, with dialogs to block a new number or unblock selected
 * ones, and a banner that confirms the last action. The view-model overload collects the UI state
 * and forwards its callbacks to the stateless overload. The stateless overload keeps all dialog
 * and banner state locally and hands user decisions back only through its callbacks.
 * PhoneNumberTextField formats typed input as a US number while reporting the stripped digits.
 * BlockedNumberListItem draws one row, with an optional checkbox whose toggles flow back up as
 * (number, selected) pairs.
 */
package com.evrevia.olelo.block

import android.telephony.PhoneNumberUtils
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Divider
import androidx.compose.material3.LocalMinimumInteractiveComponentSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.layout.onPlaced
import androidx.compose.ui.platform.LocalWindowInfo
import androidx.compose.ui.platform.rememberNestedScrollInteropConnection
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.evrevia.olelo.R
import com.evrevia.olelo.callhistory.details.ThumbsUpConfirmation
import common.metaSemantics
import com.evrevia.olelo.compose.theme.LocalAnalytics
import common.AppButton
import com.evrevia.olelo.compose.views.AppDialog
import com.evrevia.olelo.compose.views.destructiveButtonColors
import kotlinx.coroutines.launch

/**
 * Binds the screen to the view model. collectAsStateWithLifecycle collects uiState only while the
 * lifecycle is at least STARTED, so no state is gathered while the screen is in the background.
 */
@Composable
fun BlockedNumbersList(
    modifier: Modifier = Modifier,
    viewModel: BlockedNumbersScreenViewModel,
) {
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    // Each bound method reference goes through rememberUpdatedState, so if a different viewModel
    // instance is passed, the next recomposition hands down callbacks bound to that instance.
    val blockNumber by rememberUpdatedState(viewModel::blockNumber)
    val unblockNumbers by rememberUpdatedState(viewModel::unblockNumbers)
    val setNumberSelected by rememberUpdatedState(viewModel::setNumberSelected)

    BlockedNumbersList(
        modifier = modifier,
        items = uiState.items,
        selectionEnabled = uiState.selectionMode,
        onBlockNumber = blockNumber,
        onUnblockNumbers = unblockNumbers,
        onSetNumberSelected = setNumberSelected,
    )
}

/**
 * Stateless version: items and selectionEnabled come from the caller, and every callback defaults
 * to a no-op so callers may pass only the ones they need.
 */
@Composable
fun BlockedNumbersList(
    modifier: Modifier = Modifier,
    items: List<BlockedNumberItem>,
    selectionEnabled: Boolean,
    onBlockNumber: (String) -> Unit = {},
    onUnblockNumbers: (List<String>) -> Unit = {},
    onSetNumberSelected: (String, Boolean) -> Unit = { _, _ -> },
) {
    // Every analytics call below passes "call blocking list" as the source, and screen names
    // identify which popup was open.
    val analytics = LocalAnalytics.current
    val lazyListState = rememberLazyListState()

    // items is a plain parameter, not snapshot state, so the remember key is what rebuilds the
    // filter when a new list arrives; derivedStateOf then exposes the selected subset.
    val selectedNumbers by remember(items) {
        derivedStateOf { items.filter { it.selected } }
    }

    val coroutineScope = rememberCoroutineScope()
    val parentWidthState = remember { mutableIntStateOf(0) }
    var parentWidth by parentWidthState
    // When non-null, the unblock dialog targets only this item instead of the current selection;
    // both unblock dialog callbacks reset it to null.
    val uniqueItemState = remember {
        mutableStateOf<BlockedNumberItem?>(null)
    }
    var uniqueItemForDetailsListView: BlockedNumberItem? by uniqueItemState
    // Keyed on selectedNumbers: rememberSaveable discards the saved value and starts again at
    // false whenever the selected list changes by equals.
    var showConfirmation by rememberSaveable(selectedNumbers) {
        mutableStateOf(false)
    }
    // Pairs of (blocked, number) shown in the confirmation banner
    var showUnblockDialogForTheseNumbers by rememberSaveable {
        // An empty list means no banner. The Boolean is true for a block and false for an unblock,
        // and the banner picks its message from it.
        mutableStateOf<List<Pair<Boolean, String>>>(listOf())
    }
    // Keying on selectedNumbers closes an open unblock dialog whenever the selection changes, so
    // the dialog message below never calls first() on a selection that has become empty.
    var showUnblockDialog by rememberSaveable(selectedNumbers) {
        mutableStateOf(false)
    }
    var showBlockDialog by rememberSaveable(selectedNumbers) {
        mutableStateOf(false)
    }

    // The block dialog takes precedence: the unblock dialog is only considered while the block
    // dialog is closed.
    if (showBlockDialog) {
        // Holds the raw, separator-free digits reported by the text field, not the formatted text.
        // Because it is remembered inside this branch, it starts empty each time the dialog opens.
        var newBlockNumber by remember {
            mutableStateOf("")
        }
        // PhoneNumberUtils.compare matches numbers regardless of formatting, so typing digits of
        // an existing entry flags the field as an error and disables confirm.
        val alreadyBlocked by remember(newBlockNumber, items) {
            derivedStateOf {
                items.firstOrNull {
                    PhoneNumberUtils.compare(it.number, newBlockNumber)
                } != null
            }
        }
        // Keyed on Unit inside the dialog branch, so one screen view is logged each time the
        // dialog enters composition.
        LaunchedEffect(Unit) {
            analytics.logScreenView(
                screen = "popup block number",
                source = "call blocking list"
            )
        }
        // Confirm is enabled only for a non-empty number that is not already blocked. On confirm,
        // the dialog closes and the number is formatted as US (falling back to the raw digits when
        // formatNumber returns null). A single (true, formatted) pair goes to the banner, and the
        // raw digits go to onBlockNumber.
        AppDialog(
            dismissButtonTextRes = R.string.cancel,
            onDismiss = {
                analytics.log(
                    screen = "popup block number",
                    action = "cancel",
                    source = "call blocking list"
                )
                showBlockDialog = false
            },
            title = stringResource(id = R.string.block_number),
            content = {
                PhoneNumberTextField(
                    onRawValueChanged = { newBlockNumber = it },
                    isError = alreadyBlocked,
                    supportingText = stringResource(R.string.number_already_blocked).takeIf { alreadyBlocked }
                )
            },
            onConfirm = {
                analytics.log(
                    screen = "popup block number",
                    action = "block",
                    source = "call blocking list"
                )
                showBlockDialog = false
                val formattedNumber =
                    PhoneNumberUtils.formatNumber(
                        newBlockNumber,
                        "US"
                    ) ?: newBlockNumber
                showUnblockDialogForTheseNumbers =
                    listOf((true to formattedNumber))
                onBlockNumber(newBlockNumber)
            },
            confirmEnabled = newBlockNumber.isNotEmpty() && !alreadyBlocked,
            confirmButtonTextRes = R.string.block,
            dismissOnClickOutside = false,
        )
    } else {
        // Opened either by the Unblock button (showUnblockDialog) or by a single item being set
        // for unblocking.
        if (showUnblockDialog || uniqueItemForDetailsListView != null) {
            // A single targeted item wins over the selection. For example, with two selected
            // numbers a and b and no single item, this yields [(false, a), (false, b)]; false
            // marks them as unblocked for the banner.
            val numbersToUnblock =
                uniqueItemForDetailsListView?.let { listOf(false to it.number) }
                    ?: selectedNumbers.map { false to it.number }
            LaunchedEffect(Unit) {
                analytics.logScreenView(
                    screen = "popup unblock number",
                    source = "call blocking list"
                )
            }
            // The plural message uses the count and the first number as its argument. On confirm,
            // the pairs are stored for the banner before onUnblockNumbers receives just the number
            // strings.
            AppDialog(
                dismissButtonTextRes = R.string.cancel,
                onDismiss = {
                    analytics.log(
                        screen = "popup unblock number",
                        action = "cancel",
                        source = "call blocking list",
                        params = mapOf("count" to numbersToUnblock.size)
                    )
                    showUnblockDialog = false
                    uniqueItemForDetailsListView = null
                },
                title = stringResource(id = R.string.unblock),
                text = pluralStringResource(
                    id = R.plurals.unblock_numbers_q,
                    count = numbersToUnblock.size,
                    uniqueItemForDetailsListView?.number ?: selectedNumbers.first().number
                ),
                confirmButtonColors = ButtonDefaults.destructiveButtonColors(),
                onConfirm = {
                    analytics.log(
                        screen = "popup unblock number",
                        action = "unblock",
                        source = "call blocking list",
                        params = mapOf("count" to numbersToUnblock.size)
                    )
                    showUnblockDialog = false
                    showUnblockDialogForTheseNumbers = numbersToUnblock
                    uniqueItemForDetailsListView = null
                    onUnblockNumbers(numbersToUnblock.map { it.second })
                },
                confirmButtonTextRes = R.string.unblock,
                dismissOnClickOutside = false,
            )
        }
    }

    // Vertical layout: the list area takes all remaining height through weight, and the action
    // button sits below it.
    Column(
        modifier =
            modifier
                .fillMaxSize()
                .background(color = MaterialTheme.colorScheme.surface),
        verticalArrangement = Arrangement.Top
    ) {

        // A Box so the confirmation banner can be drawn over the bottom of the list or over the
        // empty-state text.
        Box(modifier = Modifier.weight(1f)) {
            if (items.isEmpty()) {
                Text(
                    text = stringResource(R.string.blocked_numbers_empty),
                    modifier = Modifier
                        .fillMaxWidth()
                        .align(Alignment.Center),
                    color = MaterialTheme.colorScheme.onBackground.copy(alpha = 0.55f),
                    fontWeight = FontWeight.Medium,
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.bodyLarge
                )
            } else {
                // The nested-scroll interop connection lets this list take part in scrolling with
                // a surrounding Android View hierarchy.
                LazyColumn(
                    modifier = Modifier
                        .nestedScroll(rememberNestedScrollInteropConnection())
                        .onPlaced {
                            parentWidth = it.size.width
                        },
                    state = lazyListState
                ) {
                    // Keys come from the item's hashCode, so each item in one list needs a
                    // distinct hash code; selection state is drawn from item.selected, not stored
                    // per row. A swipe sets the single item to unblock.
                    itemsIndexed(
                        items = items,
                        key = { _, item -> item.hashCode() }) { index, _ ->

                        BlockedNumberItemsIndexed(
                            items = items,
                            selectionMode = selectionEnabled,
                            selectedItem = uniqueItemState, widthState = parentWidthState,
                            onToggle = { number, isChecked ->
                                onSetNumberSelected(number, isChecked)
                            }
                        ).itemContent(this, index)
                    }
                }
                // Runs again whenever the listed numbers change, for example after a number
                // is blocked or unblocked, and animates the list back to the first row.
                LaunchedEffect(items.map { it.number }) {
                    if (items.isNotEmpty()) {
                        coroutineScope.launch {
                            lazyListState.animateScrollToItem(0)
                        }
                    }
                }
            }
            // The banner chooses the unblocked message if any pair is false, otherwise the blocked
            // message. For [(false, a), (false, b)] it shows the plural for 2 with a as the
            // argument. Dismissing clears the list, which hides the banner.
            if (showUnblockDialogForTheseNumbers.isNotEmpty()) {
                ThumbsUpConfirmation(
                    modifier = Modifier.align(Alignment.BottomCenter),
                    onDismissed = {
                        showUnblockDialogForTheseNumbers = listOf()
                        showConfirmation = false
                    },
                    message =
                    if (showUnblockDialogForTheseNumbers.any { !it.first }) {
                        pluralStringResource(
                            id = R.plurals.numbers_have_been_unblocked,
                            count = showUnblockDialogForTheseNumbers.size,
                            showUnblockDialogForTheseNumbers[0].second
                        )
                    } else {
                        pluralStringResource(
                            id = R.plurals.numbers_have_been_blocked,
                            count = showUnblockDialogForTheseNumbers.size,
                            showUnblockDialogForTheseNumbers[0].second
                        )
                    }
                )
            }
        }

        // In add mode the button is always shown. In selection mode it appears only once at least
        // one number is selected, which also keeps the unblock dialog from opening with nothing to
        // unblock.
        if (!selectionEnabled || selectedNumbers.isNotEmpty()) {
            AppButton(
                onClick = {
                    analytics.log(
                        screen = "call blocking list",
                        action = if (selectionEnabled) { "unblock" }
                        else { "add" }
                    )
                    if (selectionEnabled) {
                        showUnblockDialog = true
                    } else {
                        showBlockDialog = true
                    }
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 20.dp, vertical = 16.dp),
                colors = if (selectionEnabled) {
                    // Destructive colours for unblocking, primary colours for adding a number.
                    ButtonDefaults.destructiveButtonColors()
                } else {
                    ButtonDefaults.buttonColors(
                        containerColor = MaterialTheme.colorScheme.primary,
                        contentColor = MaterialTheme.colorScheme.onPrimary
                    )
                }
            ) {
                Text(
                    text = stringResource(
                        if (selectionEnabled) { R.string.unblock }
                        else { R.string.add_a_number }
                    ),
                    textAlign = TextAlign.Center
                )
            }
        }
    }
}

/**
 * Keeps its own TextFieldValue, reformats the text on every edit, and reports the unformatted
 * digits through onRawValueChanged.
 */
@Composable
fun PhoneNumberTextField(
    onRawValueChanged: (String) -> Unit,
    isError: Boolean,
    supportingText: String?
) {
    var fieldValue by remember {
        mutableStateOf(
            TextFieldValue(
                text = ""
            )
        )
    }
    val focusRequester = remember { FocusRequester() }
    val windowInfo = LocalWindowInfo.current
    // Each edit strips separators (for example "808-555-0100" becomes "8085550100"), caps the
    // result at 25 characters, and formats it as a US number. The caret is moved to the end
    // because formatting inserts characters, which would leave the previous selection offsets
    // misplaced.
    TextField(
        value = fieldValue,
        onValueChange = {
            val tmpRawValue = (PhoneNumberUtils.stripSeparators(it.text)
                ?: it.text).take(25)
            val formatted = PhoneNumberUtils.formatNumber(
                tmpRawValue,
                "US"
            ) ?: tmpRawValue
            fieldValue = TextFieldValue(
                text = formatted,
                selection = TextRange(formatted.length)
            )
            onRawValueChanged(tmpRawValue)
        },
        modifier = Modifier.focusRequester(focusRequester),
        label = { Text(text = stringResource(R.string.phone_number)) },
        supportingText = { supportingText?.let { Text(text = it) } },
        isError = isError,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
    )
    // Focus the field once the window itself has focus
    LaunchedEffect(windowInfo) {
        // Observes window focus as a flow and requests field focus every time the window gains
        // focus. Keyed on windowInfo, so collection restarts if that object changes.
        snapshotFlow { windowInfo.isWindowFocused }.collect { isWindowFocused ->
            if (isWindowFocused) {
                focusRequester.requestFocus()
            }
        }
    }
}

/**
 * One row of the list: the number, an optional name beneath it, and a checkbox shown only while
 * selection is enabled.
 */
@Composable
fun BlockedNumberListItem(
    modifier: Modifier = Modifier,
    enabled: Boolean,
    item: BlockedNumberItem,
    onToggle: (number: String, selected: Boolean) -> Unit = { _, _ -> }
) {
    // Selected rows use primaryContainer as the background so the selection is visible even
    // without the checkbox.
    Column(
        modifier =
            modifier
                .background(
                    color =
                        if (item.selected) {
                            MaterialTheme.colorScheme.primaryContainer
                        } else {
                            MaterialTheme.colorScheme.surface
                        }
                )
                .padding(horizontal = 20.dp),
        verticalArrangement = Arrangement.Top
    ) {
        // The top spacer and the matching bottom spacer give each row 12dp of vertical padding
        // above the divider.
        Spacer(modifier = Modifier.height(12.dp))

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top
            ) {
                Text(
                    text = item.number,
                    color = MaterialTheme.colorScheme.onSurface,
                    fontWeight = FontWeight.Normal,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2,
                    style = MaterialTheme.typography.bodyLarge
                )
                // name is optional, and the second line is drawn only when a value is present.
                if (item.name.isPresent) {
                    Text(
                        text = item.name.get(),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        fontWeight = FontWeight.Medium,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 2,
                        style = MaterialTheme.typography.bodyMedium
                    )
                }
            }
            // When disabled, no checkbox is drawn, so rows cannot be toggled from here.
            if (enabled) {
                // Providing 0.dp removes the minimum interactive size around the checkbox, so it
                // does not add extra padding to the row height.
                CompositionLocalProvider(LocalMinimumInteractiveComponentSize provides 0.dp) {
                    Checkbox(
                        checked = item.selected,
                        onCheckedChange = {
                            onToggle(item.number, it)
                        },
                        modifier = Modifier
                            .padding(start = 8.dp)
                            .metaSemantics {
                                contentDescription = "blocked number checkbox"
                            }
                    )
                }
            }
        }

        Spacer(modifier = Modifier.height(12.dp))
        // Divides each row from the next; the last row also ends with a divider.
        Divider()
    }
}
