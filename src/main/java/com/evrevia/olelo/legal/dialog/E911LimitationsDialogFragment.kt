package com.evrevia.olelo.legal.dialog

import com.evrevia.olelo.R
import com.evrevia.olelo.legal.AgreementsListener

// Fragment that displays information about E911 limitations in a dialog
class E911LimitationsDialogFragment(
    agreementContext: Boolean,
    private val readOnly: Boolean,
) : BaseAgreementDialogFragment(
    agreementContext,
    R.string.e911_limitations_header,
    R.string.e911_limitations_content,
    R.string.e911_limitations_content_link_to_english,
    { create(agreementContext, true) },
    readOnly
) {

    // The factory handed to the base class always builds a read-only instance, so dialogs it opens
    // never call onAgreementAccepted; an editable instance reports this agreement to the listener
    // as index 2.
    companion object {
        // Static constructor to create an instance of the dialog fragment
        fun create(
            agreementContext: Boolean,
            readOnly: Boolean,
        ) = E911LimitationsDialogFragment(agreementContext, readOnly)
    }

    // Called when the agreement is accepted
    override fun onAccepted() {
        // If not in read-only mode
        if (!readOnly) {
            // Notify the parent fragment that the agreement has been accepted
            (requireParentFragment() as AgreementsListener)
                .onAgreementAccepted(2)
        }
    }
}
