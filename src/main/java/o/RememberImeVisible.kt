/*
 * Whether the on-screen keyboard is showing, as a state that follows it.
 */
package o

import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.isImeVisible
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.rememberUpdatedState

@OptIn(ExperimentalLayoutApi::class)
@Composable
fun rememberImeVisible(): State<Boolean> = rememberUpdatedState(WindowInsets.isImeVisible)
