/*
 * The agreements a user accepts: e-signature consent, self-certification, the 911 limitations,
 * the user registration database and the end user license agreement. typeId is the backend's id
 * of each (the order the sign-up shows them in), serverName its name in a signature request and,
 * as id, in the remote configuration and the agreement-state API; version is the version of the
 * text this app ships (the "1" of its default document versions).
 */
package com.evrevia.olelo.onboarding.agreements.data

enum class AgreementType(
    private val typeId: Int,
    private val serverName: String,
    val analyticsName: String,
    val version: Int = 1,
) {
    E_SIGNATURE(1, "e_signature", "e-signature"),
    SELF_CERTIFY(2, "self_certification", "self certification"),
    E_911(3, "e911", "e911"),
    URD(4, "urd", "urd"),
    EULA(5, "eula", "eula");

    val id: String get() = serverName

    fun typeId(): Int = typeId

    fun serverName(): String = serverName

    companion object {
        fun fromId(id: String): AgreementType? = entries.firstOrNull { it.id == id }
    }
}
