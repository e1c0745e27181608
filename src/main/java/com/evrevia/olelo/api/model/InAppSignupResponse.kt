/*
 * Wraps optional data with an optional error list and derives error summaries from that list.
 */
package com.evrevia.olelo.api.model

data class InAppSignupResponse<T>(
    val data: T?,
    val errors: List<SignupSessionError>?
){
    /**
     * For codes A and B the fold builds ",A,B", then trimmed to "A,B"; a null list gives null, an
     * empty list gives "".
     */
    val errorCodesAsSingleString: String?
        get() = errors?.fold("") { acc, error ->
            "${acc},${error.errorCode}" }?.removePrefix(",")

    /**
     * Same fold as above, but one message from SignupKt.getLocalErrorMessage per line.
     */
    val errorsAsSingleString: String?
        get() = errors?.fold("") { acc, error ->
            "${acc}\n${SignupKt.getLocalErrorMessage(error)}" }?.removePrefix("\n")

    /**
     * Null for both a null and an empty list.
     */
    val firstErrorCode: String?
        get() = if (!errors.isNullOrEmpty()) {
            errors[0].errorCode
        } else {
            null
        }
}
