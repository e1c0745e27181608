/*
 * Adapts a FocusRequester to a Boolean flow collector, so each emitted value can request focus.
 */
package com.evrevia.olelo.block

import androidx.compose.ui.focus.FocusRequester
import kotlinx.coroutines.flow.FlowCollector

class FocusOnTrueCollector<T>(private val focusRequester: FocusRequester) :
    FlowCollector<Boolean> {
    suspend fun handleFocus(value: Boolean) {
        // A false value does nothing, so focus is never cleared here.
        if (value) {
            focusRequester.requestFocus()
        }
    }

    override suspend fun emit(value: Boolean) = handleFocus(value)
}
