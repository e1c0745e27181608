/*
 * A text from a string resource in which each given phrase is a link: tapping it opens its URI
 * (tel:, mailto:, https:) through the platform's handler.
 */
package shared

import androidx.annotation.StringRes
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLinkStyles
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration

/** links maps each phrase, as it appears in the text, to the URI it opens; a phrase not found is ignored. */
@Composable
fun LinkifiedText(
    modifier: Modifier = Modifier,
    @StringRes textRes: Int,
    links: Map<String, String>,
    color: Color = Color.Unspecified,
    linkColor: Color = Color.Unspecified,
    linkFontWeight: FontWeight? = null,
    linkDecoration: TextDecoration? = null,
    textAlign: TextAlign? = null,
    style: TextStyle = TextStyle.Default,
) {
    val text = stringResource(textRes)
    val linkStyles = TextLinkStyles(SpanStyle(color = linkColor, fontWeight = linkFontWeight, textDecoration = linkDecoration))
    val annotated = buildAnnotatedString {
        append(text)
        links.forEach { (phrase, uri) ->
            val start = text.indexOf(phrase)
            if (start >= 0) addLink(LinkAnnotation.Url(uri, linkStyles), start, start + phrase.length)
        }
    }
    Text(text = annotated, modifier = modifier, color = color, textAlign = textAlign, style = style)
}
