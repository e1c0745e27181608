/*
 * Runs the tutorial shown over the main screen right after sign-up: its steps point at the
 * bottom bar's dialer and contacts items, where the bar last laid them out. Whether the user has
 * just signed up is read once, when the main activity is injected: the sign-up flow's last screen
 * is then still the account-created one (the activity records the signed-in state right after).
 * state is snapshot state, so the view drawing it follows the steps and the anchors' positions.
 */
package com.evrevia.olelo.compose.tutorial

import android.graphics.Rect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue
import app.TutorialAnchorPositionState
import com.evrevia.olelo.R
import com.evrevia.olelo.signup.UserSignupScreenState
import common.AppPreferences
import common.AppStateTracker
import dagger.hilt.android.scopes.ActivityRetainedScoped
import javax.inject.Inject
import o.BubbleShape

@ActivityRetainedScoped
class TutorialManager @Inject constructor(
    appPrefs: AppPreferences,
    private val anchorPositions: TutorialAnchorPositionState,
) {
    private class Step(val anchor: String, val titleRes: Int, val bodyRes: Int)

    private val steps = listOf(
        Step("dialer", R.string.dialpad_tutorial_title, R.string.dialpad_tutorial_body),
        Step("contacts", R.string.contacts_tutorial_title, R.string.contacts_tutorial_body),
    )

    /** The step shown, or -1 when the tutorial is not running. */
    private var current by mutableIntStateOf(
        if (appPrefs.getString(AppStateTracker.KEY_SIGNUP_STATE, null, "") == UserSignupScreenState.ACCOUNT_CREATED_SCREEN.name) 0 else -1,
    )

    /** Hidden while no step runs or the current step's anchor has not been laid out yet. */
    val state: TutorialState
        get() {
            val index = current
            val step = steps.getOrNull(index) ?: return TutorialState.Hidden
            val bounds = anchorPositions.anchors[step.anchor] ?: return TutorialState.Hidden
            return TutorialState.Showing(
                TutorialStep(
                    anchorRect = Rect(bounds.left.toInt(), bounds.top.toInt(), bounds.right.toInt(), bounds.bottom.toInt()),
                    bubbleRadius = 0,
                    shapeType = BubbleShape.CIRCLE,
                    titleRes = step.titleRes,
                    bodyRes = step.bodyRes,
                    nextButtonRes = if (index == steps.lastIndex) R.string.got_it else R.string.next,
                    onNextClick = { current = if (index == steps.lastIndex) -1 else index + 1 },
                    onPrevious = if (index > 0) ({ current = index - 1 }) else null,
                    onSkip = ::dismiss,
                ),
            )
        }

    fun dismiss() {
        current = -1
    }
}
