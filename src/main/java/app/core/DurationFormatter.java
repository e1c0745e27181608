package app.core;

import java.util.Locale;

import kotlin.Pair;

/**
 * A play time as shown: 65 000 ms gives "1:05", an hour and more "1:02:05".
 */
public final class DurationFormatter {
    private DurationFormatter() {
    }

    public static String format(long millis) {
        long seconds = Math.max(0L, millis) / 1000L;
        long hours = seconds / 3600L;
        if (hours > 0) {
            return String.format(Locale.ROOT, "%d:%02d:%02d", hours, seconds / 60L % 60L, seconds % 60L);
        }
        return String.format(Locale.ROOT, "%d:%02d", seconds / 60L, seconds % 60L);
    }

    /**
     * A street line split at its first space into house number and street name: "12 Main St" gives
     * ("12", "Main St"). Null when the line has no number before a space.
     */
    public static Pair<String, String> splitStreetAddress(String streetLine) {
        if (streetLine == null) {
            return null;
        }
        String line = streetLine.trim();
        int space = line.indexOf(' ');
        if (space <= 0 || !Character.isDigit(line.charAt(0))) {
            return null;
        }
        return new Pair<>(line.substring(0, space), line.substring(space + 1).trim());
    }
}
