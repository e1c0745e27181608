/*
 * An agreement on the sign-up checklist, with whether it is accepted, open (selected) and already
 * signed on this device.
 */
package common

import com.evrevia.olelo.onboarding.agreements.data.AgreementType

data class AgreementItem(
    val title: String,
    val body: String,
    val documentId: String,
    val summary: String,
    val footer: String,
    val type: AgreementType?,
    val url: String,
    val note: String,
    var isAccepted: Boolean,
    var isSelected: Boolean,
    val isSigned: Boolean,
)
