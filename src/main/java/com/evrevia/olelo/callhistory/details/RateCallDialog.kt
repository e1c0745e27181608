/*
 * Shows a call rating dialog with a star bar and, after a call, a "don't show again" checkbox,
 * then hands the chosen rating and checkbox state to the caller's callbacks. Rating and checkbox
 * live in saveable state, so they survive recreation. Each analytics event carries the call id and
 * a source label that tells whether the dialog came after a call or from history details.
 */
package com.evrevia.olelo.callhistory.details

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTag
import androidx.compose.ui.unit.dp
import androidx.core.os.bundleOf
import com.evrevia.olelo.R
import common.ThemeAccess as ExtraTheme
import com.evrevia.olelo.compose.theme.LocalAnalytics
import com.evrevia.olelo.compose.views.AppDialog
import com.evrevia.olelo.compose.views.RatingBar

/**
 * The rating parameter only seeds the saveable state, so a later change to it while the dialog is
 * shown does not reset the stars.
 */
@Composable
fun RateCallDialog(
    callId: String,
    rating: Int,
    afterCall: Boolean = false,
    onRatingConfirmed: (rating: Int, dontShowAgain: Boolean) -> Unit,
    onDismiss: (dontShowAgain: Boolean) -> Unit,
) {
    val analytics = LocalAnalytics.current
    // Kept as the state object rather than a delegated value so the same instance is shared with
    // RatingBar; the save button reads intValue at click time.
    val currentRating = rememberSaveable { mutableIntStateOf(rating) }
    // Starts false and is only changed by the checkbox, so when afterCall is false both callbacks
    // always receive false.
    var dontShowAgain by rememberSaveable { mutableStateOf(false) }
    val source = if (afterCall) "after call" else "history call details"
    // Keyed on callId, so the bundle is built again only when the call id changes, not on every
    // recomposition.
    val bundle = remember(callId) { derivedStateOf { bundleOf("call_id" to callId) } }

    // Logs the popup event once when the dialog enters composition and again only if callId
    // changes, not on each recomposition.
    LaunchedEffect(callId) {
        analytics.logEvent("popup rating", source, bundle = bundle.value)
    }

    // Clicking outside does not dismiss the dialog. "Not now" logs the checkbox choice only when
    // it is checked. "Save" logs the rating in options, for example rating 4 gives "4", or "4;dont
    // show this again" when checked.
    AppDialog(
        title = stringResource(R.string.call_rating_title),
        text = stringResource(R.string.call_rating_message),
        onDismiss = {
            analytics.logEventWithAction("popup rating", source, "not now", options = if (dontShowAgain) "dont show this again" else null, bundle = bundle.value)
            onDismiss(dontShowAgain)
        },
        dismissButtonTextRes = R.string.btn_not_now,
        onConfirm = {
            val ratingValue = currentRating.intValue
            analytics.logEventWithAction(
                "popup rating", source, "save rating",
                options = if (dontShowAgain) "$ratingValue;dont show this again" else ratingValue.toString(),
                bundle = bundle.value
            )
            onRatingConfirmed(ratingValue, dontShowAgain)
        },
        confirmButtonTextRes = R.string.call_rating_btn_save,
        content = {
            Column(
                verticalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterVertically),
                horizontalAlignment = Alignment.CenterHorizontally,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 8.dp)
            ) {
                // The test tag lets UI tests find the bar, and the merged semantics expose it as
                // one node.
                RatingBar(
                    modifier = Modifier.semantics(mergeDescendants = true) {
                        testTag = "rate bar"
                    },
                    rating = currentRating,
                    emptyColor = ExtraTheme.colors.ratingInactive,
                    color = MaterialTheme.colorScheme.primary
                )
                // The opt-out row appears only when the dialog opens after a call, not from
                // history details.
                if (afterCall) {
                    Row(
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.Center,
                        modifier = Modifier.fillMaxWidth()
                    ) {
                        // Toggling writes straight to dontShowAgain, and both button handlers read
                        // it when clicked.
                        Checkbox(
                            checked = dontShowAgain,
                            onCheckedChange = { dontShowAgain = it },
                            modifier = Modifier.semantics(mergeDescendants = true) {
                                testTag = "rate checkbox"
                            },
                        )
                        // Tagged separately from the checkbox so tests can check the label text on
                        // its own.
                        Text(
                            modifier = Modifier.semantics(mergeDescendants = true) {
                                testTag = "rate checkbox message"
                            },
                            text = stringResource(R.string.call_rating_dont_show_again),
                            color = MaterialTheme.colorScheme.onSurface,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                    }
                }
            }
        },
    )
}
