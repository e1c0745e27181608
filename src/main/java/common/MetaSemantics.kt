/*
 * Semantics for accessibility services and UI tests, set the same way on every screen.
 */
package common

import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.semantics

/** Adds the given semantics properties; mergeDescendants makes the element and its children one node. */
fun Modifier.metaSemantics(
    mergeDescendants: Boolean = false,
    properties: SemanticsPropertyReceiver.() -> Unit,
): Modifier = semantics(mergeDescendants, properties)
