package com.evrevia.olelo.legal.dialog

import com.evrevia.olelo.R
import com.evrevia.olelo.legal.AgreementsListener

// Fragment that displays the user registration database consent dialog
class URDConsentDialogFragment(
    agreementContext: Boolean,
    private val readOnly: Boolean,
): BaseAgreementDialogFragment(
    agreementContext,
    R.string.user_registration_database,
    R.string.agreement_urd_consent,
    R.string.agreement_urd_consent_link_to_english,
    { create(agreementContext, true) },
    readOnly
    ) {

        companion object {
            // Static constructor
            fun create(
                agreementContext: Boolean,
                readOnly: Boolean,
            ) = URDConsentDialogFragment(agreementContext, readOnly)

        }

    // Called when the agreement is accepted
    override fun onAccepted() {
        // Index 3 identifies this consent to the listener. Read-only instances, including those
        // from the base-class factory, notify nothing; the parent must implement
        // AgreementsListener.
        if (!readOnly) {
            // Notify the parent fragment that the agreement has been accepted
            (requireParentFragment() as AgreementsListener)
                .onAgreementAccepted(3)
        }
    }
}
