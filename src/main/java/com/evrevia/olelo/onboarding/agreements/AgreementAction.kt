/*
 * What the user does with an agreement of the checklist: opens it, accepts it or closes it.
 */
package com.evrevia.olelo.onboarding.agreements

sealed class AgreementAction(val documentId: String) {
    class OpenChecklist(documentId: String) : AgreementAction(documentId)

    class AcceptAgreement(documentId: String) : AgreementAction(documentId)

    class DismissAgreement(documentId: String) : AgreementAction(documentId)
}
