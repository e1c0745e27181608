package core;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Lets only what a typed phone number holds into the field: digits, and the separators a phone
 * number formatter inserts (space, parentheses, hyphen, leading plus).
 */
public final class PhoneNumberInputFilter implements InputFilter {
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder kept = new StringBuilder(end - start);
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            if (Character.isDigit(c) || c == ' ' || c == '(' || c == ')' || c == '-' || c == '+') {
                kept.append(c);
            }
        }
        // null keeps the source as it is.
        return kept.length() == end - start ? null : kept;
    }
}
