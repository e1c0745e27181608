/*
 * The views of the signup flow as analytics names them. value is the name sent with each screen
 * view or tap; viewName and screenName are the same string under the names some callers use.
 */
package com.evrevia.olelo.utils

enum class SignupView(val value: String) {
    ENTER_PHONE_NUMBER("enter phone number"),
    ENTER_VERIFICATION_CODE("enter verification code"),
    ENTER_CREDENTIALS("enter credentials"),
    ENTER_IDENTITY("enter identity"),
    ENTER_ADDRESS("enter address"),
    AGREEMENT("agreement"),
    ACCOUNT_CREATED("account created"),
    POPUP_ERROR("popup error"),
    POPUP_ACCOUNT_EXISTS("popup account exists"),
    POPUP_ADDRESS_SUGGESTION("popup address suggestion"),
    POPUP_AREA_CODE("popup area code"),
    POPUP_CANCEL_SIGNUP("popup cancel signup"),
    POPUP_NEED_HELP("popup need help"),
    POPUP_SSN("popup ssn");

    val viewName: String get() = value
    val screenName: String get() = value
}
