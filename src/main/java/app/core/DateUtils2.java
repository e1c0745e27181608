package app.core;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Parses server date strings, read in UTC; tells whether a time falls today or yesterday.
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

    /** The sign-up's date of birth format, MM/dd/yyyy. */
    private static final DateTimeFormatter BIRTH_DATE = DateTimeFormatter.ofPattern("MM/dd/yyyy", Locale.US);

    public static String formatDate(LocalDate date) {
        return BIRTH_DATE.format(date);
    }

    /** Null when the text is not a date in MM/dd/yyyy. */
    public static LocalDate parseDate(String text) {
        try {
            return LocalDate.parse(text, BIRTH_DATE);
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    public static boolean matchesPattern(String text, String regex) {
        return text != null && text.matches(regex);
    }

    /** Whether someone born on the MM/dd/yyyy date is now between minYears and maxYears old, both included. */
    public static boolean isAgeInRange(String dateOfBirth, int minYears, int maxYears) {
        LocalDate born = parseDate(dateOfBirth);
        if (born == null) {
            return false;
        }
        int age = Period.between(born, LocalDate.now()).getYears();
        return age >= minYears && age <= maxYears;
    }

    public static boolean isToday(Calendar calendar) {
        return isSameDay(calendar, Calendar.getInstance());
    }

    public static boolean isYesterday(Calendar calendar) {
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        return isSameDay(calendar, yesterday);
    }

    private static boolean isSameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}
