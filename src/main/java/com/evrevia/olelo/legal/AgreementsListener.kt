package com.evrevia.olelo.legal

/**
 * Implemented by the fragment that shows the agreement dialogs: told which agreement was accepted
 * (0 e-signature, 1 self-certification, 2 911 limitations, 3 user registration database).
 */
interface AgreementsListener {
    fun onAgreementAccepted(agreement: Int)
}
