/*
 * One agreement as the sign-up shows it: its type, text, accept label, backend type id, header,
 * short name and document versions. The screens read it under their own names: title is the
 * header, body the text, documentId the type id, summary the short name, footer the accept label,
 * url the version (pes) and note the other version (des).
 */
package common

import com.evrevia.olelo.onboarding.agreements.data.AgreementType

class AgreementResponse(
    type: AgreementType? = null,
    val content: String?,
    val acceptText: String?,
    val typeId: String?,
    val header: String?,
    val button: String? = null,
    val pes: String?,
    val des: String?,
) {
    /** Given, or found from the type id. */
    val type: AgreementType? = type ?: AgreementType.entries.firstOrNull { it.typeId().toString() == typeId }

    val title: String? get() = header
    val body: String? get() = content
    val documentId: String? get() = typeId
    val summary: String? get() = button
    val footer: String? get() = acceptText
    val url: String? get() = pes
    val note: String? get() = des
}
