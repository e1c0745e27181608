package app.core;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Parses server date strings, read in UTC.
 */
public final class DateUtils2 {
    public static final DateUtils2 INSTANCE = new DateUtils2();

    /**
     * Null when the text is null or does not match the pattern.
     */
    public final Date parse(String text, String pattern) {
        if (text == null) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }
}
