/*
 * Picks the text of a signup error to match the device language.
 */
package com.evrevia.olelo.api.model;

import java.util.Locale;

public final class SignupKt {

    public static final String getLocalErrorMessage(SignupSessionError signupSessionError) {
        String localError = signupSessionError.getEnUS();

        // Any default language other than "en" uses the Spanish text when it is present and
        // non-empty. Otherwise, and always for English, the English text is returned, which may be
        // null.
        if (Locale.getDefault().getLanguage().compareTo("en") != 0) {
            if (signupSessionError.getEsUS() != null && !signupSessionError.getEsUS().isEmpty()) {
                localError = signupSessionError.getEsUS();
            }
        }

        return localError;
    }
}
