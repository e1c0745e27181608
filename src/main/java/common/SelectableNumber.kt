/*
 * A blocked number as the blocked-numbers screen keeps it: the stored entry, with its number
 * formatted for display, and the name resolved for it.
 */
package common

import o.BlockedCaller
import o.ResolvedName

data class SelectableNumber(
    val displayName: ResolvedName,
    val entry: BlockedCaller,
)
