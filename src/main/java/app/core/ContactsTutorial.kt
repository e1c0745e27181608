/*
 * Runs one tutorial step on the contacts screen, highlighting either the in-person button or the
 * dialer button depending on whether IPC is enabled. showTutorial stores the listener and data,
 * then attaches an overlay to the fragment container. The overlay's content is a TutorialView
 * created on first use and cached in anchorView. Tapping next or the highlight clicks the real
 * button, dismisses the overlay and reports the anchor click. Tapping history dismisses the
 * overlay and clicks the history view instead.
 */
package app.core

import android.app.Activity
import android.graphics.Rect
import android.view.View
import com.evrevia.olelo.R
import com.evrevia.olelo.customviews.TutorialView
import org.linphone.contacts.ContactsActivity
import java.lang.ref.WeakReference

class ContactsTutorial: TutorialStep<ContactsActivity> {
    private var tutorialData: TutorialData? = null
    override var anchorView: View? = null

    /**
     * Held weakly, so this step does not keep the listener alive.
     */
    private var finishedListenerRef: WeakReference<TutorialListener>? = null

    override fun getTutorialKey(): String {
        // The two modes use different keys, so the IPC and dialer variants are tracked as separate
        // tutorials.
        return if (app.core.isIpcEnabled()) "6_ipc" else "6_dialer"
    }

    override fun showTutorial(tutorialData: TutorialData, finishedListener: WeakReference<TutorialListener>) {
        setFinishedListener(finishedListener)
        this.tutorialData = tutorialData

        // Returns quietly if the activity was collected or is not a ContactsActivity, though the
        // listener and data are already stored.
        val context = tutorialData.activityRef.get() as? ContactsActivity ?: return
        attachOverlay(context, R.id.fragmentContainer) {
            showAnchorTutorial(context) {
                createNewViewWithAnchorObject(context)
            }
        }
    }

    override fun isAvailableFor(activity: Activity): Boolean {
        val context = activity as? ContactsActivity ?: return false
        return context.canShowTutorial
    }

    /** Returns the tutorial view over the anchor, creating it on first use. */
    private fun createNewViewWithAnchorObject(context: ContactsActivity): View {
        // Built only once: later calls return the cached view even if the anchor moved or the IPC
        // setting changed.
        if (anchorView == null) {
            val isIpc = app.core.isIpcEnabled()
            val anchorObject = if (isIpc) {
                Logger.info("[tutorial] Preparing to show 'Tap IPC' view tutorial")
                context.findViewById<View>(R.id.inperson)
            } else {
                Logger.info("[tutorial] Preparing to show 'Tap Dialpad' view tutorial")
                context.findViewById<View>(R.id.dialer)
            }

            val rect = Rect()
            // Captures the anchor's on-screen bounds at creation time as the highlight area.
            anchorObject.getGlobalVisibleRect(rect)

            // Shared by the next and highlight taps: the real button is clicked first, then the
            // overlay is dismissed and the anchor click is reported.
            val anchorTapListener = {
                anchorObject.performClick()
                dismiss()
                onAnchorClicked()
            }

            val newTutorialView = TutorialView.create(
                context = context,
                menu = 0,
                highlightRect = rect,
                shape = TutorialView.ShapeType.ROUNDED_CORNERS_RECTANGLE,
                title = if (isIpc) R.string.captions_tutorial_title else R.string.dialpad_tutorial_title,
                content = if (isIpc) R.string.captions_tutorial_body else R.string.dialpad_tutorial_body,
                onNextClicked = {
                    trackEvent("next")
                    anchorTapListener()
                },
                onHistoryClicked = {
                    trackHistoryClick()
                    dismiss()
                    context.findViewById<View?>(R.id.history)?.performClick()
                },
                onAnchorClicked = {
                    trackEvent("highlight")
                    anchorTapListener()
                }
            )

            anchorView = newTutorialView
        }

        return anchorView as View
    }

    fun setFinishedListener(finishedListener: WeakReference<TutorialListener>) {
        this.finishedListenerRef = finishedListener
    }

    override fun getFinishedListener(): WeakReference<TutorialListener>? = finishedListenerRef
}
