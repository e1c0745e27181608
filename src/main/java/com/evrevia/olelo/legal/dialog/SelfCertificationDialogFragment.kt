package com.evrevia.olelo.legal.dialog

import android.os.Bundle
import android.view.View
import android.widget.ScrollView
import com.google.android.material.button.MaterialButton
import com.evrevia.olelo.R
import com.evrevia.olelo.legal.AgreementsListener

// Fragment that displays a self-certification dialog extending BaseAgreementDialogFragment
class SelfCertificationDialogFragment(
    // Boolean indicating whether the fragment is in agreement context
    agreementContext: Boolean,

    // Boolean indicating whether the fragment is read-only
    private val readOnly: Boolean,
) : BaseAgreementDialogFragment(
    agreementContext,
    R.string.self_certification,
    R.string.agreement_selfcert_content,
    R.string.agreement_selfcert_content_link_to_english,

    // Factory that opens the fragment in read-only mode
    { create(agreementContext, true) },
    readOnly
) {

    // Resolved lazily because the view exists only after onCreateView; reading these earlier makes
    // requireView throw.
    private val scrollView: ScrollView by lazy { requireView().requireViewById<ScrollView>(R.id.agreement_body_wrapper) }
    private val acceptButton: MaterialButton by lazy { requireView().requireViewById<MaterialButton>(R.id.agreement_buttonAccept) }

    // Private function to set up a global layout listener for the scroll view once dialog is laid
    // out
    private fun attachLayoutListener() {
        // The listener is never removed, so setupScrollListener runs on every layout pass and
        // disables the button again whenever the body can still scroll down.
        scrollView.viewTreeObserver.addOnGlobalLayoutListener { setupScrollListener(scrollView, this) }
    }

    companion object {
        // Static constructor to create an instance of the SelfCertificationDialogFragment
        fun create(
            agreementContext: Boolean,
            readOnly: Boolean,
        ) = SelfCertificationDialogFragment(agreementContext, readOnly)

        // Private function to set up scroll listening to handle user reaching the bottom before
        // accepting the acknowledgement and proceeding
        private fun setupScrollListener(
            scrollView: ScrollView,
            self: SelfCertificationDialogFragment,
        ) {
            // If the scroll view can scroll vertically (down)
            if (scrollView.canScrollVertically(1)) {
                // Disable the accept button and set its text
                self.acceptButton.isEnabled = false
                // If the body fits without scrolling this branch is skipped and the button keeps
                // whatever state the base class gave it.
                self.acceptButton.text = self.getString(R.string.scroll_to_continue)

                // Set up scroll change listener
                scrollView.setOnScrollChangeListener { _, _, scrollY, _, _ ->
                    onScrollChanged(scrollView, self, scrollY)
                }
            }
        }

        // Private function to handle scroll changes (does it reach the bottom or not) and
        // enable the accept button accordingly
        private fun onScrollChanged(
            sv: ScrollView,
            self: SelfCertificationDialogFragment,
            scrollY: Int,
        ) {
            // Enables only at the exact bottom: a child bottom of 1200, a height of 400 and
            // scrollY of 800 gives 0. Nothing here disables the button again.
            if (sv.getChildAt(0).bottom - (sv.height + scrollY) == 0) {
                self.acceptButton.isEnabled = true
                self.acceptButton.text = self.getString(R.string.user_accept)
            }
        }
    }

    // Override onViewCreated to set up the layout listener
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // When didAgree() returns true no scroll gating is attached, so the button is never
        // disabled.
        if (!didAgree()) attachLayoutListener()
    }

    // Called when the agreement is accepted
    override fun onAccepted() {
        // Index 1 identifies self-certification to the listener; the parent fragment must
        // implement AgreementsListener or the cast throws.
        if (!readOnly) {
            // Notify the parent fragment that the agreement has been accepted
            (requireParentFragment() as AgreementsListener).onAgreementAccepted(1)
        }
    }

}
