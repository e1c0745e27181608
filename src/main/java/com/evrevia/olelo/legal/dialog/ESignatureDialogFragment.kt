package com.evrevia.olelo.legal.dialog

import com.evrevia.olelo.R
import com.evrevia.olelo.legal.AgreementsListener

// Fragment that displays an e-signature dialog extending BaseAgreementDialogFragment
class ESignatureDialogFragment(
    // Boolean indicating whether the fragment is in agreement context
    agreementContext: Boolean,

    // Boolean indicating whether the fragment is read-only
    private val readOnly: Boolean,
): BaseAgreementDialogFragment(
    agreementContext,
    R.string.e_signature,
    R.string.agreement_esignature_content,
    R.string.agreement_esignature_content_link_to_english,

    // Factory that opens the fragment in read-only mode
    { create(agreementContext, true) },
    readOnly
) {

    companion object {
        // Static constructor to create an instance of the ESignatureDialogFragment
        fun create(agreementContext: Boolean, readOnly: Boolean) =
            ESignatureDialogFragment(agreementContext, readOnly)
    }
    // Index 0 identifies the e-signature agreement to the listener; the other agreement dialogs
    // report 1, 2 and 3. The parent fragment must implement AgreementsListener or the cast throws.
    override fun onAccepted() {
        if (!readOnly) {
            // Notify the parent fragment that the agreement has been accepted
            (requireParentFragment() as AgreementsListener).onAgreementAccepted(0)
        }
    }

}
