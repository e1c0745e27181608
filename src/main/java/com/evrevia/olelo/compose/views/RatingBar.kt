/*
 * A row of five stars showing rating; tapping a star sets rating to its number.
 */
package com.evrevia.olelo.compose.views

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp

/**
 * rating is hoisted state: the bar reads it to colour the stars and writes it on a tap, so the
 * caller sees each change without a callback. A value of 0 or less lights no star, and one above
 * stars lights them all.
 */
@Composable
fun RatingBar(
    modifier: Modifier = Modifier,
    rating: MutableIntState,
    emptyColor: Color,
    color: Color,
    stars: Int = 5,
) {
    Row(modifier = modifier) {
        // Stars are numbered from 1, so tapping the third sets rating to 3. Tapping the lit star
        // again keeps the same value, so a tap can never bring rating back to 0.
        for (star in 1..stars) {
            IconButton(
                onClick = { rating.intValue = star },
                modifier = Modifier.semantics {
                    contentDescription = "$star of $stars stars"
                    // Uses the same test as the tint below, so accessibility services report the
                    // stars that are drawn lit; for example, rating 3 marks stars 1 to 3 as
                    // selected.
                    selected = star <= rating.intValue
                },
            ) {
                // The description is null because the button's semantics already name the star.
                Icon(
                    imageVector = Icons.Filled.Star,
                    contentDescription = null,
                    tint = if (star <= rating.intValue) color else emptyColor,
                    modifier = Modifier.size(36.dp),
                )
            }
        }
    }
}
