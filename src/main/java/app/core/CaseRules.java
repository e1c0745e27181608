package app.core;

/**
 * Letter-case rule of the password criteria.
 */
public final class CaseRules {
    private CaseRules() {
    }

    /**
     * True when the text holds at least one upper-case and one lower-case letter.
     */
    public static boolean hasMixedCase(String text) {
        boolean upper = false;
        boolean lower = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            upper |= Character.isUpperCase(c);
            lower |= Character.isLowerCase(c);
        }
        return upper && lower;
    }
}
