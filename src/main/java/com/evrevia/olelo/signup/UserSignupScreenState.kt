/*
 * The screens of the signup flow in the order a new user passes them, ending with the signed-in
 * state. The app state tracker records the last one reached.
 */
package com.evrevia.olelo.signup

enum class UserSignupScreenState {
    NUMBER_VERIFY_SCREEN,
    CODE_VERIFY_SCREEN,
    INPUT_USER_DETAILS_SCREEN,
    AGREEMENTS_SCREEN,
    INPUT_USER_ADDRESS_SCREEN,
    ACCOUNT_CREATED_SCREEN,
    SIGNED_IN_SCREEN,
}
