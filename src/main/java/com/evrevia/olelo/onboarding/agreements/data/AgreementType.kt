/*
 * The agreements a user accepts: e-signature consent, self-certification, the 911 limitations,
 * the user registration database and the end user license agreement. typeId is the backend's id
 * of each (the order the sign-up shows them in), serverName its name in a signature request.
 */
package com.evrevia.olelo.onboarding.agreements.data

enum class AgreementType(private val typeId: Int, private val serverName: String) {
    E_SIGNATURE(1, "e_signature"),
    SELF_CERTIFY(2, "self_certification"),
    E_911(3, "e911"),
    URD(4, "urd"),
    EULA(5, "eula");

    fun typeId(): Int = typeId

    fun serverName(): String = serverName

    /** The agreement's name in remote configuration and in the agreement-state calls. */
    val id: String get() = serverName

    /** The version of the agreement's text this app shows (the bundled documents' first). */
    val version: Int get() = 1

    val analyticsName: String get() = serverName

    companion object {
        fun fromId(id: String): AgreementType? = entries.firstOrNull { it.serverName == id }
    }
}
