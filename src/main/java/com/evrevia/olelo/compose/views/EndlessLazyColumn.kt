/*
 * Wraps a LazyColumn so that a caller-supplied loadMore runs when scrolling brings the last
 * visible item within ten items of the end. A derived state recomputes that nearness from layout
 * info, and a LaunchedEffect keyed on it calls loadMore when it becomes true and no load is
 * flagged as running.
 */
package com.evrevia.olelo.compose.views

import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

@Composable
fun EndlessLazyColumn(modifier: Modifier = Modifier, state: LazyListState = rememberLazyListState(), loadMore: () -> Unit, content: LazyListScope.() -> Unit) {
    val nearBottom = remember { derivedStateOf { isNearBottom(state) } }
    val isLoadingMore = remember { mutableStateOf(false) }

    // Because the key is the boolean, the effect restarts only when nearness flips, so loadMore
    // runs again only after nearness goes false and then true again.
    LaunchedEffect(isLoading(nearBottom)) {
        if (isLoading(nearBottom) && !isLoadingMore.value) {
            isLoadingMore.value = true
            loadMore()
            isLoadingMore.value = false
        }
    }

    LazyColumn(
        modifier = modifier,
        state = state,
        content = { content() }
    )
}

fun isLoading(state: State<Boolean>): Boolean {
    return state.value
}

fun isNearBottom(state: LazyListState): Boolean {
    return isNearEnd(state, 10)
}

// True when the last visible item is within `buffer` items of the end of the list.
fun isNearEnd(state: LazyListState, buffer: Int): Boolean {
    val lastVisible = state.layoutInfo.visibleItemsInfo.lastOrNull()
    val totalItems = state.layoutInfo.totalItemsCount
    // With 50 items and buffer 10 the threshold is 40, so a last visible index of 40 counts as
    // near; with no visible items the result is false.
    return lastVisible != null && lastVisible.index >= totalItems - buffer
}
