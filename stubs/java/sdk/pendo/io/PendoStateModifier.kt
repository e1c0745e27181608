/*
 * Stand-in for the Pendo SDK's Compose sheet modifier: Pendo watches a bottom sheet through it to
 * place guides. The stand-in shows no guides, so the modifier leaves the sheet as it is.
 */
package sdk.pendo.io

import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.SheetState
import androidx.compose.ui.Modifier

@OptIn(ExperimentalMaterial3Api::class)
fun Modifier.pendoStateModifier(sheetState: SheetState): Modifier = this
