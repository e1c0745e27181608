/*
 * One line of text at a given size in a given style, cut with the given overflow.
 */
package common

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit

@Composable
fun SizedText(
    modifier: Modifier,
    text: String,
    style: TextStyle,
    textAlign: TextAlign,
    fontSize: TextUnit,
    overflow: TextOverflow = TextOverflow.Ellipsis,
) {
    Text(
        text = text,
        modifier = modifier,
        style = style.copy(fontSize = fontSize),
        textAlign = textAlign,
        maxLines = 1,
        overflow = overflow,
    )
}
