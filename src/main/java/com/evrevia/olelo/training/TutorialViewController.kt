/*
 * Provides default behaviour for a host that drives a tutorial overlay. It builds TutorialConfig
 * values from an anchor rect and resource ids, schedules showing and delayed actions in new
 * coroutines, and forwards dismiss and back events. show calls its config provider inside the
 * coroutine after the optional wait, passes the result to tutorialController, and only then calls
 * onTutorialShown. Overlay calls go through a weak reference, so they do nothing when the
 * reference is null or has been cleared.
 */
package com.evrevia.olelo.training

import android.app.Activity
import android.graphics.Rect
import com.evrevia.olelo.R
import com.evrevia.olelo.compose.tutorial.TutorialManager
import java.lang.ref.WeakReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import o.ShapeType
import o.TutorialConfig
import o.TutorialHost
import o.TutorialOverlay
import kotlinx.coroutines.Dispatchers

interface TutorialViewController : TutorialHost {

    /**
     * Both a null reference and a cleared referent make hideOverlay and the overlay half of
     * onBackPressed do nothing.
     */
    val overlayRef: WeakReference<TutorialOverlay>?
    val tutorialController: TutorialManager

    /**
     * run an action after a short delay (50 ms)
     * @param activity the activity
     * @param action the action
     */
    fun onViewReady(activity: Activity, action: () -> Unit) {
        // Each call builds its own scope on Dispatchers.Main and keeps no handle to the launched job, so
        // nothing here can cancel it.
        CoroutineScope(Dispatchers.Main).launch {
            delay(50)
            if (activity.isFinishing || activity.isDestroyed) return@launch
            action()
        }
    }

    /**
     * hide the referenced overlay, if any
     */
    fun hideOverlay() {
        this.overlayRef?.get()?.hide()
    }

    /**
     * shows the tutorial overlay built by the config provider
     *
     * @param activity the host activity
     * @param delayMillis the pre-render delay
     * @param configProvider the config provider
     */
    fun show(
        activity: Activity,
        delayMillis: Long = 0,
        configProvider: () -> TutorialConfig
    ) {
        CoroutineScope(Dispatchers.Main).launch {
            // A zero or negative delay skips the suspension, so the provider runs as soon as the
            // coroutine starts.
            if (delayMillis > 0) {
                delay(delayMillis)
            }
            if (activity.isFinishing || activity.isDestroyed) return@launch
            // The provider runs after the wait, not at call time, so any values it reads are taken
            // then.
            val config = configProvider.invoke()
            this@TutorialViewController.tutorialController.show(config)
            // This is reached only after the controller's show returns; if the provider throws,
            // neither call runs.
            this@TutorialViewController.onTutorialShown()
        }
    }

    /**
     * dismiss the tutorial overlay
     */
    override fun dismiss() {
        this.tutorialController.dismiss()
    }

    override fun onBackPressed() {
        // report the back action, then forward it to the overlay
        onTutorialEvent("back")
        overlayRef?.get()?.handleBack()
    }

    /**
     * creates a tutorial config to pass into the tutorial system
     * @param context the host activity
     * @param anchorRect the anchor rect to highlight.
     * @param anchorPadding the optional padding around the anchor view
     * @param shapeType the shape type of the anchor
     * @param title the tutorial title string resource
     * @param body the tutorial body string resource
     * @param nextButtonAction the primary button action
     */
    fun configure(
        context: Activity,
        anchorRect: Rect,
        anchorPadding: Int,
        shapeType: ShapeType,
        title: Int,
        body: Int,
        nextButtonAction: () -> Unit,
        nextButtonTitle: Int? = R.string.next,
        backButtonAction: (() -> Unit)? = null,
        anchorTapListener: (() -> Unit)? = null
    ): TutorialConfig {

        // A null nextButtonTitle falls back to R.string.next. The secondary button is enabled only
        // when backButtonAction is given. shouldShowOverlay is always true.
        return TutorialConfig(
            anchorRect = anchorRect,
            anchorPadding = anchorPadding,
            anchorShapeType = shapeType,
            titleRes = title,
            bodyRes = body,
            primaryButtonLabelRes = nextButtonTitle ?: R.string.next,
            hasSecondaryButton = backButtonAction != null,
            onPrimaryButtonClicked = nextButtonAction,
            onSecondaryButtonClicked = backButtonAction,
            onAnchorTapped = anchorTapListener,
            shouldShowOverlay = true
        )
    }
}
