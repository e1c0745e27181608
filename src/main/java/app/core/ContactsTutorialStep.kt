/*
 * Shows a tutorial step on the call history screen that highlights the Contacts view. showTutorial
 * stores the finished listener, waits for the fragment container, then hands a view provider to
 * showTutorialView. The provider builds a TutorialView around the Contacts view's visible bounds,
 * and anchorView caches it. Tapping the highlight or Next forwards a click to Contacts and marks
 * the step completed. The secondary action marks the step skipped and clicks the voicemail view
 * instead.
 */
package app.core

import android.app.Activity
import app.core.Logger as Log2
import android.graphics.Rect
import android.view.View
import com.evrevia.olelo.R
import com.evrevia.olelo.callhistory.CallHistoryActivity
import com.evrevia.olelo.customviews.TutorialView
import java.lang.ref.WeakReference

class ContactsTutorialStep : TutorialStep<CallHistoryActivity> {

    override fun showTutorial(tutorialData: TutorialData, finishedListener: WeakReference<TutorialListener>) {
        this.finishedListener = finishedListener

        // If the activity has been collected or is another type, nothing is shown, but the
        // listener stored above is kept.
        val activity: CallHistoryActivity = tutorialData.activityRef.get() as? CallHistoryActivity
                ?: return


        onViewReady(activity, R.id.fragmentContainer) {
            Log2.log("[tutorial] Preparing to show 'Tap Contacts' view tutorial")
            showTutorialView(activity, ContactsViewProvider(this@ContactsTutorialStep, activity))
        }
    }

    override val tutorialId: String = "5_contacts"

    override fun appliesTo(activity: Activity) = activity is CallHistoryActivity


    fun showContactsTutorial(activity: CallHistoryActivity): View {
        // Returns the view already built, so later calls reuse one TutorialView and do not create
        // a second overlay.
        anchorView?.let { return it }

        val view: View = activity.findViewById(R.id.contacts)
        // where highlighter is clicked
        val highlightClickCallback: () -> Unit = AnchorClickAction(view, this)

        val rect =
            Rect()
        // Fills rect with the Contacts view's visible area in global coordinates, which become the
        // highlight bounds.
        view.getGlobalVisibleRect(rect)
        val anchorView = TutorialView.create(
                activity,
                anchorRect = rect,
                padding = 0,
                shape = TutorialView.ShapeType.ROUNDED_CORNERS_RECTANGLE,
                titleRes = R.string.contacts_tutorial_title,
                bodyRes = R.string.contacts_tutorial_body,
                onNextClick = { onNextClicked(this, highlightClickCallback, it) },
                onSecondaryClick = { onVoicemailClicked(this, activity, it) }
        ) { logAction("highlight"); highlightClickCallback.invoke() }
        this.anchorView = anchorView
        return anchorView
    }



    /**
     * User has clicked the rectangle around the Contacts view
     */
    private class AnchorClickAction(private val view: View, private val step: ContactsTutorialStep) :
            () -> Unit {

        override fun invoke() {

            // The real Contacts click runs first, then the overlay is dismissed and the step is
            // recorded as completed.
            view.performClick()

            step.dismiss()
            step.markCompleted()
        }
    }

    private class ContactsViewProvider(
            private val step: ContactsTutorialStep,
            private val activity: CallHistoryActivity
    ) : () -> View {

        override fun invoke() = step.showContactsTutorial(activity)
    }

    override var anchorView: View? = null
    override var finishedListener: WeakReference<TutorialListener>? = null

    companion object {


        private fun onNextClicked(
                step: ContactsTutorialStep,
                anchorTapListener: () -> Unit,
                it: View
        ) {
            step.logAction("next")
            // Next shares the highlight's callback, so it also forwards the click to Contacts,
            // dismisses and marks the step completed.
            anchorTapListener.invoke()
        }

        /**
         * Closes the tutorial and passes the tap on to the voicemail view
         */
        private fun onVoicemailClicked(
                step: ContactsTutorialStep,
                activity: CallHistoryActivity,
                it: View
        ) {
            // The step is recorded as skipped before dismissing, and the safe call ignores a
            // screen with no voicemail view.
            step.markSkipped()

            step.dismiss()
            activity.findViewById<View>(R.id.voicemail)?.performClick()
        }
    }
}
