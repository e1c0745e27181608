package app.core;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Makes the first occurrence of a phrase in a text a link that runs the given action when tapped.
 */
public final class LinkSpanUtils {
    private LinkSpanUtils() {
    }

    public static Spannable makeLinkSpan(SpannableString text, String phrase, Function0<Unit> onClick) {
        int start = text.toString().indexOf(phrase);
        if (start >= 0 && !phrase.isEmpty()) {
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    onClick.invoke();
                }
            }, start, start + phrase.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return text;
    }
}
