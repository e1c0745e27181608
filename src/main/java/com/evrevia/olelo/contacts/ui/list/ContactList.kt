/*
 * Renders a contact list grouped under letter headers, with a pinned "*" group, a fast-scroll
 * letter column, pull-to-refresh, search filtering and a multi-select delete flow.
 * ContactListWithSearch holds the search text and dialog state, filters the contacts and hands
 * them to ContactListWithPullToRefresh. That function deduplicates, sorts and groups them into an
 * ordered map keyed by header, and the same map drives both the LazyColumn of sticky headers and
 * rows and the side index column. Each index label records its vertical center in itemOffsets, and
 * updateSelectedIndexIfNeeded matches a touch y to the nearest label and scrolls the list to that
 * group. Selection changes and deletions are only reported upward through callbacks; the contacts
 * list itself is never changed here.
 */
@file:OptIn(ExperimentalMaterial3Api::class)

package com.evrevia.olelo.contacts.ui.list

import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.detectVerticalDragGestures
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
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.LocalMinimumInteractiveComponentSize
import androidx.compose.material3.Text
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.boundsInParent
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.rememberNestedScrollInteropConnection
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.evrevia.olelo.compose.theme.LocalAnalytics as LocalExtraTokens
import com.evrevia.olelo.compose.views.AppDialog
import com.evrevia.olelo.R

import common.AppButton
import common.AppButtonDefaults
import common.ContactItem
import common.SearchTextField
import common.ThemeAccess
import common.isCompactScreen
import common.listContainer
import common.metaSemantics
import common.normalizeForSearch

import java.text.Collator

import kotlin.math.abs

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Shows the grouped list plus a letter index along the right edge; onClick receives the whole
 * ContactItem, and onFavoriteChange receives the id and the requested new state.
 */
@Composable
fun ContactListWithPullToRefresh(
    modifier: Modifier = Modifier,
    contacts: List<ContactItem>,
    isSearching: Boolean,
    isSelectable: Boolean,
    collator: Collator,
    isRefreshing: Boolean,
    onRefresh: () -> Unit = {},
    onClick: (ContactItem) -> Unit = {},
    onFavoriteChange: (Long, Boolean) -> Unit = { _, _ -> },
) {

    // Rebuilt only when contacts or collator change; the result is a header-to-contacts map whose
    // iteration order is the on-screen order.
    val groupedContacts = remember(contacts, collator) {
        derivedStateOf {
            // distinctBy keeps the first contact for each id; the sort puts names filed under "#"
            // after letter names (false sorts before true), then orders by the collator, e.g.
            // "Ana", "Émile", "1Bob".
            val sortedContacts = contacts
                .distinctBy { it.id }
                .sortedWith(
                    compareBy<ContactItem> { getSectionHeaderLetter(it) == "#" }
                        .thenComparator { first, second -> collator.compare(first.name, second.name) }
                )

            // groupBy keeps the sorted order inside each group, so every group is already
            // collator-ordered.
            val grouped = sortedContacts.groupBy { contact ->
                getSectionHeaderLetter(contact)
            }.toMutableMap()

            // Pinned contacts end up listed twice: in the "*" group and in their own letter group.
            val pinned = sortedContacts.filter { it.isPinned }
            if (!isSearching && pinned.isNotEmpty()) {
                grouped["*"] = pinned
            }

            // "*" (favorites) sorts first, "#" last, letters in between
            val headerComparator = { key1: String, key2: String ->
                if (key1 == "#" || key2 == "*") {
                    Int.MAX_VALUE
                } else if (key1 == "*" || key2 == "#") {
                    Int.MIN_VALUE
                } else {
                    // Letter headers compare with String.compareTo, which orders by character code
                    // rather than by the collator.
                    key1.compareTo(key2)
                }
            }

            // toMap copies the sorted map into an insertion-ordered map, keeping the header order
            // that the list and the index column both iterate.
            grouped.toSortedMap(Comparator(headerComparator)).toMap()
        }
    }

    // The position of a header in this list is the index shared by itemOffsets and
    // selectedHeaderIndex.
    val headers = remember(contacts, collator) {
        derivedStateOf {
            groupedContacts.value.keys.toList()
        }
    }

    // Maps a header index to the center y of its label inside the index column; it is replaced
    // with an empty map whenever contacts or collator change.
    val itemOffsets = remember(contacts, collator) { mutableStateMapOf<Int, Float>() }

    // -1 means no index label is highlighted; any other value enlarges the label at that index.
    val selectedHeaderIndex = rememberSaveable { mutableIntStateOf(-1) }

    val coroutineScope = rememberCoroutineScope()

    val listState = rememberLazyListState()

    // Takes a y position inside the index column and may scroll the list to the nearest header's
    // group.
    val onFastScroll: (Float) -> Unit = { offset ->
        updateSelectedIndexIfNeeded(
            offset,
            itemOffsets,
            groupedContacts.value,
            headers.value,
            selectedHeaderIndex,
            coroutineScope,
            listState
        )
    }

    // The index column is laid out inside the same box, on top of the list at its end edge.
    PullToRefreshBox(isRefreshing = isRefreshing, onRefresh = onRefresh, modifier = Modifier.fillMaxSize()) {
        // The 17.dp end padding keeps rows clear of the overlaid index column.
        LazyColumn(
            modifier = modifier
                .padding(end = 17.dp)
                .nestedScroll(rememberNestedScrollInteropConnection())
                .metaSemantics {
                    contentDescription = "contacts list"
                },
            state = listState
        ) {
            // Each group emits one sticky header item, unless searching, followed by its rows;
            // updateSelectedIndexIfNeeded's position math counts items in this order.
            groupedContacts.value.forEach { (header, contactList) ->
                if (!isSearching) {
                    stickyHeader {
                        ContactListStickyHeader(
                            header = header
                        )
                    }
                }

                // The header is part of the key, so a pinned contact shown in both "*" and its
                // letter group still gets two distinct keys.
                itemsIndexed(contactList, key = { index, contact -> "$header-${contact.id}-$index"}) { index, contact ->
                    ContactListItem(
                        modifier = Modifier.animateItem(),
                        contact = contact,
                        isSelectable = isSelectable,
                        onClick = onClick,
                        onFavoriteChange = onFavoriteChange
                    )
                }

            }
        }

        // Touch handling on this column turns presses and vertical drags into list scrolls; both
        // handlers restart when groupedContacts changes.
        Column(
            modifier = Modifier
                .padding(top = 10.dp, end = 5.dp, bottom = 10.dp)
                .align(Alignment.CenterEnd)
                .pointerInput(groupedContacts) {
                    // A press jumps to the nearest header at once, waits for release, then clears
                    // the highlight.
                    detectTapGestures(
                        onPress = { offset ->
                            onFastScroll(offset.y)
                            tryAwaitRelease()
                            coroutineScope.launch {
                                selectedHeaderIndex.intValue = -1
                            }
                        }
                    )
                }
                .pointerInput(groupedContacts) {
                    // Each drag step re-evaluates the nearest header, and ending the drag clears
                    // the highlight.
                    detectVerticalDragGestures(
                        onDragEnd = { selectedHeaderIndex.intValue = -1 },
                        onVerticalDrag = { change, _ ->
                            onFastScroll(change.position.y)
                        }
                    )
                },
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            val headerTextStyle = ThemeAccess.typography.label
            // One size value shared by all labels; a label that shrinks it lowers the size used by
            // every non-selected label, and it survives recomposition because its key is the
            // stable state object.
            var selectedTextUnit by remember(selectedHeaderIndex) {
                mutableStateOf(headerTextStyle.fontSize)
            }

            // Each label remembers its own settled flag, so it stays hidden until its own text
            // fits or hits the minimum.
            headers.value.forEachIndexed { index, header ->
                var isFontSizeSettled by remember { mutableStateOf(false) }
                // The selected label takes twice the layout weight; fill = false lets labels keep
                // their natural height when space allows.
                val scale = if (index == selectedHeaderIndex.intValue) 2f else 1f
                // Recording each label's center in parent coordinates is what
                // updateSelectedIndexIfNeeded measures touch distance against.
                val labelModifier = Modifier
                    .weight(scale, fill = false)
                    .onGloballyPositioned { coordinates ->
                        itemOffsets[index] = coordinates.boundsInParent().center.y
                    }
                    .padding(vertical = 1.dp)
                    .drawWithContent {
                        // Skips drawing while the font is still shrinking, so intermediate
                        // oversized text never shows.
                        if (isFontSizeSettled) {
                            drawContent()
                        }
                    }
                    .metaSemantics {
                        contentDescription = "contacts fast-scroll $header"
                    }
                // The highlighted label uses the emphasized style and ignores the shrunk size.
                val labelTextStyle = if (index == selectedHeaderIndex.intValue) {
                    ThemeAccess.typography.labelEmphasized
                } else {
                    ThemeAccess.typography.label.copy(fontSize = selectedTextUnit, lineHeight = selectedTextUnit)
                }
                Text(
                    header,
                    modifier = labelModifier,
                    color = ThemeAccess.colors.accent,
                    fontWeight = FontWeight.SemiBold,
                    textAlign = TextAlign.End,
                    overflow = TextOverflow.Clip,
                    maxLines = 1,
                    onTextLayout = { result ->
                        // Shrinks the label step by step until it fits, then lets it draw
                        if ((!result.didOverflowWidth && !result.didOverflowHeight) || isFontSizeSettled) {
                            isFontSizeSettled = true
                        } else {
                            // Each overflowing layout cuts the size by 10% and triggers another
                            // layout; starting from 12.sp: 10.8, 9.72, 8.748, then 7.87 is at or
                            // below 8, so it clamps to 8.sp and settles.
                            val reducedSize = selectedTextUnit * 0.9
                            if (reducedSize <= 8.sp) {
                                selectedTextUnit = 8.sp
                                isFontSizeSettled = true
                            } else {
                                selectedTextUnit = reducedSize
                            }
                        }
                    },
                    style = labelTextStyle
                )
            }
        }
    }
}

/**
 * Returns the uppercased first character for letters, e.g. "émile" gives "É", and "#" for digits
 * or symbols; the name must be non-empty because first() throws on an empty string.
 */
fun getSectionHeaderLetter(item: ContactItem): String {
    val firstChar = item.name.first()
    return if (firstChar.isLetter()) {
        firstChar.uppercase()
    } else {
        "#"
    }
}

/**
 * Finds the index label nearest to offset, highlights it and scrolls the list to the matching
 * item.
 */
fun updateSelectedIndexIfNeeded(
    offset: Float,
    offsets: Map<Int, Float>,
    groupedContacts: Map<String, List<ContactItem>>,
    headers: List<String>,
    selectedHeaderIndex: MutableIntState,
    scope: CoroutineScope,
    lazyListState: LazyListState
) {
    // Rows of all groups in header order, without header items, so pinned contacts appear twice.
    val flattenedContacts = groupedContacts.values.flatten()
    // Nearest label by absolute y distance; if no label has been positioned yet, the function
    // returns without doing anything.
    val closestIndexEntry = offsets.entries.minByOrNull { (_, y) ->
        abs(y - offset)
    }
    val closestIndex = closestIndexEntry?.key ?: return

    // Acts only when the nearest label changes, so dragging within one label does not scroll
    // again.
    if (selectedHeaderIndex.intValue != closestIndex) {
        // coerceAtMost keeps the index inside the current headers list before it is used as a list
        // index.
        selectedHeaderIndex.intValue = closestIndex.coerceAtMost(headers.size - 1)
        val headerKey = headers[selectedHeaderIndex.intValue]

        // When header items are shown, every header before the target occupies one list item, so
        // the header's index is added to the count of rows before it; that count is the number of
        // rows in the groups before it. With groups *(2), A(3), #(1): A gives 2 + 1 = 3, the A
        // header item.
        val headerItemCount = if (lazyListState.layoutInfo.totalItemsCount > flattenedContacts.size) selectedHeaderIndex.intValue else 0
        val positionIndex = when (headerKey) {
            "*" -> 0
            "#" -> run {
                // For "#": all 6 rows plus index 2 minus the single "#" row gives 7, which is the
                // "#" header item after header*, 2 rows, header A and 3 rows.
                val nonAlphabetStartIndex = flattenedContacts.size + headerItemCount
                val nonAlphaCount = groupedContacts["#"]?.size ?: 0
                nonAlphabetStartIndex - nonAlphaCount
            }
            else -> groupedContacts.entries.takeWhile { it.key != headerKey }.sumOf { it.value.size } + headerItemCount
        }

        // A negative position means there is no item to scroll to, so no scroll is launched.
        if (positionIndex >= 0) {
            // scrollToItem suspends, so it runs in the composable's coroutine scope rather than
            // inline in the touch handler.
            scope.launch {
                lazyListState.scrollToItem(positionIndex)
            }
        }
    }
}

/**
 * Adds a search field, empty-state text and a delete button with confirmation around the grouped
 * list; onClick receives only the contact id.
 */
@Composable
fun ContactListWithSearch(
    modifier: Modifier = Modifier,
    contacts: List<ContactItem>,
    isSelectable: Boolean,
    collator: Collator,
    hasReadPermission: Boolean = true,
    isRefreshing: Boolean = true,
    onRefresh: () -> Unit = {},
    onClick: (Long) -> Unit = {},
    onSelectedIdsChanged: (List<Long>) -> Unit = {},
    onFavoriteChange: (Long, Boolean) -> Unit = { _, _ -> }
) {
    val analytics = LocalExtraTokens.current
    val focusManager = LocalFocusManager.current
    // Selection is read from the contacts' own isSelected flags on every recomposition, not stored
    // here.
    val selectedContacts = contacts.filter { it.isSelected }
    // Keyed on the selection, so any change to the selected set hides the dialog again.
    var isDeleteDialogVisible by rememberSaveable(selectedContacts) { mutableStateOf(false) }
    val searchText = rememberSaveable { mutableStateOf("") }
    // Recomputes when searchText.value is read inside derivedStateOf or when contacts changes;
    // matches are copied with the query set so rows can bold it.
    val filteredContacts by remember(searchText, contacts) {
        derivedStateOf {
            if (searchText.value.isEmpty()) {
                contacts
            } else {
                contacts
                    .map { it.copy(query = searchText.value) }
                    .filter {
                        // The search text is normalized and matched against the name ignoring
                        // case; the name itself is not normalized here.
                        it.name.contains(normalizeForSearch(searchText.value), ignoreCase = true)
                    }
            }
        }
    }
    if (isDeleteDialogVisible) {
        // The dialog only renders when something is selected; confirming logs "single" or
        // "multiple", passes the selected ids to onSelectedIdsChanged and closes the dialog.
        if (selectedContacts.isNotEmpty()) {
            AppDialog(
                dismissButtonTextRes = R.string.cancel,
                title = pluralStringResource(R.plurals.delete_contact_title, selectedContacts.size),
                text = pluralStringResource(
                    R.plurals.delete_contact_message,
                    selectedContacts.size,
                    selectedContacts.firstOrNull()?.displayName ?: "",
                ),
                confirmButtonColors = AppButtonDefaults.dangerColors(),
                onDismiss = { isDeleteDialogVisible = false },
                onConfirm = {
                    analytics.logEvent(
                        "popup delete contacts",
                        label = if (selectedContacts.size == 1) "single" else "multiple"
                    )
                    onSelectedIdsChanged(selectedContacts.map { it.id })
                    isDeleteDialogVisible = false
                },
                confirmButtonTextRes = R.string.delete,
            )
        }
    }

    // This runs during composition, so the search stays empty and unfocused for as long as
    // selection mode or refreshing lasts.
    if (isSelectable || isRefreshing) {
        searchText.value = ""
        focusManager.clearFocus()
    }

    Column(
        modifier = modifier
            .fillMaxSize()
            .background(ThemeAccess.colors.background),
        verticalArrangement = Arrangement.Top
    ) {
        // The search field is hidden when there are no contacts at all.
        if (contacts.isNotEmpty()) {
            SearchTextField(searchText, focusManager)
        }

        Box(
            modifier = Modifier
                .fillMaxSize()
                .listContainer()
        ) {
            // Leaves room for the delete button while contacts are selected
            val deletePadding = if (selectedContacts.isNotEmpty()) 75.dp else 0.dp

            // In selection mode a tap toggles selection by sending the negated isSelected through
            // onFavoriteChange; otherwise it reports the contact id.
            ContactListWithPullToRefresh(
                modifier = Modifier.padding(bottom = deletePadding),
                contacts = filteredContacts,
                isSearching = searchText.value.isNotEmpty(),
                isSelectable = isSelectable,
                collator = collator,
                isRefreshing = isRefreshing,
                onRefresh = onRefresh,
                onClick = { contact ->
                    if (isSelectable) {
                        onFavoriteChange(contact.id, !contact.isSelected)
                    } else {
                        onClick(contact.id)
                    }
                },
                onFavoriteChange = onFavoriteChange,
            )

            // Empty-state text waits until refreshing ends; missing read permission takes
            // precedence over the plain "no contacts" text.
            if (!isRefreshing) {

                if (!hasReadPermission && contacts.isEmpty()) {
                    Text(
                        text = stringResource(R.string.contact_read_not_granted),
                        modifier = Modifier
                            .align(Alignment.Center)
                            .padding(20.dp),
                        color = ThemeAccess.colors.onBackground.copy(alpha = 0.55f),
                        fontWeight = FontWeight.Normal,
                        textAlign = TextAlign.Center,
                        style = ThemeAccess.typography.body
                    )
                } else if (contacts.isEmpty() && !isRefreshing) {
                    Text(
                        text = stringResource(R.string.no_contact),
                        modifier = Modifier.align(Alignment.Center),
                        color = ThemeAccess.colors.onBackground.copy(alpha = 0.55f),
                        fontWeight = FontWeight.Normal,
                        textAlign = TextAlign.Center,
                        style = ThemeAccess.typography.body
                    )
                }
            }

            // Shown only while something is selected; it overlays the bottom of the list, which is
            // why the list gets its 75.dp bottom padding.
            if (selectedContacts.isNotEmpty()) {
                AppButton(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 20.dp, vertical = 16.dp)
                        .align(Alignment.BottomCenter)
                        .metaSemantics(true) {
                            contentDescription = "contacts delete button"
                        },
                    colors = AppButtonDefaults.dangerColors(),
                    onClick = {
                        analytics.logEvent("contacts", label = "delete")
                        isDeleteDialogVisible = true
                    },
                    content = {
                        Text(text = stringResource(R.string.delete))
                    }
                )
            }
        }
    }
}

@Composable
fun ContactListStickyHeader(
    header: String
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(ThemeAccess.colors.background)
            .padding(horizontal = 20.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.Start),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // "*" is shown as the localized favorites title and colored with the accent color; every
        // other header shows its key as is.
        val displayHeader = when (header) {
            "*" -> stringResource(R.string.favorites)
            "#" -> "#"
            else -> header
        }
        // Compact screens get a smaller 19.sp header.
        val headerStyle = if (isCompactScreen()) {
            ThemeAccess.typography.header.copy(fontSize = 19.sp)
        } else {
            ThemeAccess.typography.header
        }
        Text(
            text = displayHeader,
            modifier = Modifier.metaSemantics(true) {
                contentDescription = "contacts header $displayHeader"
            },
            fontWeight = FontWeight.SemiBold,
            color = if (header == "*") ThemeAccess.colors.accent else ThemeAccess.colors.primaryText,
            style = headerStyle
        )
    }
}

/**
 * One contact row: a long press always toggles selection through onFavoriteChange, even outside
 * selection mode, while a tap goes to onClick.
 */
@Composable
private fun ContactListItem(
    modifier: Modifier,
    contact: ContactItem,
    isSelectable: Boolean,
    onClick: (ContactItem) -> Unit,
    onFavoriteChange: (Long, Boolean) -> Unit = { _, _ -> },
) {
    Column(
        modifier = modifier
            .background(
                color = if (contact.isSelected) {
                    ThemeAccess.colors.favoriteBackground
                } else {
                    ThemeAccess.colors.background
                }
            )
            .combinedClickable(
                onLongClick = {
                    onFavoriteChange(contact.id, !contact.isSelected)
                },
                onClick = {
                    onClick(contact)
                }
            )
            .padding(horizontal = 20.dp),
        verticalArrangement = Arrangement.Top,
    ) {
        // The same spacer height sits above the text and above the divider, keeping row padding
        // symmetric.
        val spacerHeight = if (isCompactScreen()) 12.dp else 24.dp
        Spacer(Modifier.height(spacerHeight))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Only the first case-insensitive match of the query in displayName is bolded; e.g.
            // query "an" in "Joanna" bolds characters 2 to 4.
            val annotations = mutableListOf<AnnotatedString.Range<SpanStyle>>()
            if (!contact.query.isNullOrEmpty()) {
                val startIndex = contact.displayName.indexOf(contact.query, ignoreCase = true)
                if (startIndex != -1) {
                    val endIndex = startIndex + contact.query.length
                    annotations.add(
                        AnnotatedString.Range(
                            SpanStyle(
                                fontWeight = FontWeight.Bold
                            ),
                            startIndex,
                            endIndex
                        )
                    )
                }

            }
            val rowTextStyle = if (isCompactScreen()) {
                ThemeAccess.typography.body
            } else {
                ThemeAccess.typography.body.copy(fontSize = 22.sp)
            }
            Text(
                text = AnnotatedString(text = contact.displayName, spanStyles = annotations),
                modifier = Modifier.weight(1f),
                color = ThemeAccess.colors.primaryText,
                fontWeight = FontWeight.Medium,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
                style = rowTextStyle
            )

            // The checkbox appears only in selection mode and only for contacts marked
            // favoritable.
            if (isSelectable && contact.isFavoritable) {
                // Providing 0.dp removes the enforced minimum touch-target padding, so the
                // checkbox does not enlarge the row.
                CompositionLocalProvider(LocalMinimumInteractiveComponentSize provides 0.dp) {
                    Checkbox(
                        checked = contact.isSelected,
                        onCheckedChange = { onFavoriteChange(contact.id, it) },
                        modifier = Modifier
                            .padding(
                                start = 8.dp
                            )
                    )
                }
            }


        }
        Spacer(Modifier.height(spacerHeight))
        HorizontalDivider()
    }
}
