/*
 * Enumerates the onboarding steps in declaration order, from welcome through sign-in.
 */
package app.core;

public enum OnboardingScreen {
    WELCOME_SCREEN,
    AGREEMENTS_SCREEN,
    NUMBER_VERIFY_SCREEN,
    INPUT_CREDENTIALS_SCREEN,
    INPUT_USER_DETAILS_SCREEN,
    INPUT_USER_ADDRESS_SCREEN,
    ACCOUNT_CREATED_SCREEN,
    SIGNED_IN_SCREEN;

    OnboardingScreen() {
    }


/**
 * Builds a new array on every call, in declaration order, so a caller may change it without
 * affecting other callers.
 */
public static final OnboardingScreen[] allScreens() {
    return new OnboardingScreen[]{WELCOME_SCREEN, AGREEMENTS_SCREEN,
            NUMBER_VERIFY_SCREEN, INPUT_CREDENTIALS_SCREEN, INPUT_USER_DETAILS_SCREEN,
            INPUT_USER_ADDRESS_SCREEN, ACCOUNT_CREATED_SCREEN, SIGNED_IN_SCREEN};
}

}
