package flipboard.util;

import java.util.Locale;

/**
 * String formatting. Most formatted strings are read by machines (URLs, JavaScript, logs), so
 * numbers always use the US style ("1.5", never "1,5").
 */
public final class Strings {
    private Strings() {
    }

    public static String format(String format, Object... args) {
        return String.format(Locale.US, format, args);
    }
}
