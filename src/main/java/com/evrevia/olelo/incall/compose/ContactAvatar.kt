/*
 * A contact's round avatar: the photo when there is one, otherwise the initials of the name on
 * the primary container colour. badge, when given, sits at the bottom end corner.
 */
package com.evrevia.olelo.incall.compose

import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import coil.compose.AsyncImage

/**
 * The avatar is a square of side size. firstName and lastName win over name for the initials
 * whenever their joined text is not blank. photoUri has no default, so every caller passes it,
 * null included.
 */
@Composable
fun ContactAvatar(
    modifier: Modifier = Modifier,
    name: String? = null,
    firstName: String? = null,
    lastName: String? = null,
    photoUri: Uri?,
    size: Dp,
    badge: Painter? = null,
) {
    // The outer Box only sets the size, so the badge can align to the corner of the same square
    // and overlap the circle instead of growing the layout.
    Box(modifier = modifier.size(size)) {
        Box(
            modifier = Modifier
                .size(size)
                .clip(CircleShape)
                .background(MaterialTheme.colorScheme.primaryContainer),
            contentAlignment = Alignment.Center,
        ) {
            // listOfNotNull keeps empty strings. For example, firstName "" and lastName "Cruz"
            // join to " Cruz", which is not blank and gives "C". If both are null the joined text
            // is blank, so name is used. If that is null too, the initials are "".
            val initials = initialsOf(listOfNotNull(firstName, lastName).joinToString(" ").ifBlank { name.orEmpty() })
            // The font is 40% of the avatar side: a 48.dp avatar gets 19.2.dp. Density.toSp
            // divides by the font scale, so the letters keep that size against the circle whatever
            // the user's font setting.
            Text(
                text = initials,
                color = MaterialTheme.colorScheme.onPrimaryContainer,
                style = MaterialTheme.typography.titleLarge.copy(fontSize = with(LocalDensity.current) { (size * 0.4f).toSp() }),
            )
            // The photo is drawn after the initials in the same clipped Box, so it covers them and
            // is cropped to the circle. Without a photo only the initials show.
            if (photoUri != null) {
                AsyncImage(
                    model = photoUri,
                    contentDescription = null,
                    contentScale = ContentScale.Crop,
                    modifier = Modifier.size(size),
                )
            }
        }
        if (badge != null) {
            // The badge is 35% of the side and its icon 25%. For a 48.dp avatar that is a 16.8.dp
            // circle holding a 12.dp icon.
            Box(
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .size(size * 0.35f)
                    .clip(CircleShape)
                    .background(MaterialTheme.colorScheme.errorContainer),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    painter = badge,
                    contentDescription = null,
                    tint = MaterialTheme.colorScheme.onErrorContainer,
                    modifier = Modifier.size(size * 0.25f),
                )
            }
        }
    }
}

/** The first letters of the first and last words of name, upper-cased: "ana de la cruz" gives "AC". */
private fun initialsOf(name: String): String {
    // Words that do not start with a letter are dropped. So "+1 555 0100" leaves no words and
    // gives "". Blank input splits to a single "" and is dropped too.
    val words = name.trim().split(Regex("\\s+")).filter { it.isNotEmpty() && it.first().isLetter() }
    return when (words.size) {
        0 -> ""
        1 -> words[0].take(1).uppercase()
        else -> (words.first().take(1) + words.last().take(1)).uppercase()
    }
}
