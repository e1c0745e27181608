/*
 * One caption message drawn as a chat bubble in a bubble style: the other party's on the start
 * side in the left colours, the user's own on the end side in the right colours with a border.
 */
package common

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import com.evrevia.olelo.compose.theme.BubbleStyle

@Composable
fun CaptionBubble(
    modifier: Modifier,
    item: CaptionItem.Message,
    fontSize: TextUnit,
    widthFraction: Float,
    horizontalPadding: Dp,
    bubbleStyle: BubbleStyle,
) {
    val own = item.speaker.isOutgoing
    val shape = MaterialTheme.shapes.medium
    Box(
        modifier.fillMaxWidth().padding(horizontal = horizontalPadding),
        contentAlignment = if (own) Alignment.CenterEnd else Alignment.CenterStart,
    ) {
        Text(
            item.text,
            modifier = Modifier
                .fillMaxWidth(widthFraction)
                .background(if (own) bubbleStyle.rightBubbleColor else bubbleStyle.leftBubbleColor, shape)
                .border(1.dp, if (own) bubbleStyle.rightBubbleBorderColor else Color.Transparent, shape)
                .padding(12.dp),
            color = if (own) bubbleStyle.rightColor else bubbleStyle.leftColor,
            style = MaterialTheme.typography.bodyLarge.copy(fontSize = fontSize),
        )
    }
}
