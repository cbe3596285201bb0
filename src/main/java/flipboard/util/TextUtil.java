package flipboard.util;

import android.content.Context;
import android.text.format.DateUtils;

import java.util.Collection;
import java.util.Iterator;
import java.util.Locale;

/**
 * Small text helpers: null-safe comparison, clamping, joining, casing, sizes and dates.
 */
public final class TextUtil {
    private TextUtil() {
    }

    /** Null-safe equals: two nulls are equal. */
    public static boolean isEqual(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean equal(Object a, Object b) {
        return isEqual(a, b);
    }

    /** True for null, empty or whitespace-only strings. */
    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    /** Logs a warning for a blank string that should carry text. */
    public static void checkValid(String s) {
        if (isBlank(s)) {
            Log.main.warning("blank text where text was expected: '%s'", s);
        }
    }

    public static float clamp(float value, float min, float max) {
        return value < min ? min : value > max ? max : value;
    }

    public static int clamp(int value, int min, int max) {
        return value < min ? min : value > max ? max : value;
    }

    /** The first maxLength characters of s (s itself when shorter). */
    public static String truncate(String s, int maxLength) {
        return s == null || s.length() <= maxLength ? s : s.substring(0, maxLength);
    }

    public static String join(String separator, Collection values) {
        return join(separator, values, null);
    }

    /** Joins the elements, each written as mapper.map(element) or, without a mapper, as itself. */
    public static String join(String separator, Collection values, Mapper mapper) {
        StringBuilder sb = new StringBuilder();
        for (Iterator i = values.iterator(); i.hasNext(); ) {
            Object value = i.next();
            sb.append(mapper != null ? mapper.map(value) : String.valueOf(value));
            if (i.hasNext()) {
                sb.append(separator);
            }
        }
        return sb.toString();
    }

    /** Upper-cases the first character. */
    public static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return s;
        }
        return s.substring(0, 1).toUpperCase(Locale.getDefault()) + s.substring(1);
    }

    /** Upper-cases the first letter of every word. */
    public static String toTitle(String s) {
        if (s == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(s.length());
        boolean wordStart = true;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            sb.append(wordStart ? Character.toTitleCase(c) : c);
            wordStart = Character.isWhitespace(c);
        }
        return sb.toString();
    }

    public static String formatTitle(String s) {
        return toTitle(s);
    }

    /** A key as selections store it: trimmed, null when blank. */
    public static String normalize(String key) {
        return isBlank(key) ? null : key.trim();
    }

    public static String toKey(Object id) {
        return id == null ? null : id.toString();
    }

    /** A byte count for people: "512 B", "1.5 KB", "12.3 MB", "2.0 GB". */
    public static String formatBytes(long bytes) {
        if (bytes < 1024) {
            return bytes + " B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double value = bytes;
        int unit = -1;
        do {
            value /= 1024;
            unit++;
        } while (value >= 1024 && unit < units.length - 1);
        return Strings.format("%.1f %s", value, units[unit]);
    }

    public static String formatSize(long bytes) {
        return formatBytes(bytes);
    }

    /** Date and time, e.g. "March 3, 2013, 10:15". */
    public static CharSequence formatDate(Context context, long timeMillis) {
        return DateUtils.formatDateTime(context, timeMillis, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_TIME);
    }

    /** How long ago ("5 minutes ago") within a day, the short date after that. */
    public static CharSequence formatTime(Context context, long timeMillis) {
        if (Math.abs(System.currentTimeMillis() - timeMillis) < DateUtils.DAY_IN_MILLIS) {
            return formatRelativeTime(context, timeMillis);
        }
        return formatShortDate(context, timeMillis);
    }

    /** A short date, e.g. "Mar 3". */
    public static CharSequence formatShortDate(Context context, long timeMillis) {
        return DateUtils.formatDateTime(context, timeMillis, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_MONTH);
    }

    /** How long ago, e.g. "5 minutes ago". */
    public static CharSequence formatRelativeTime(Context context, long timeMillis) {
        return DateUtils.getRelativeTimeSpanString(timeMillis, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS);
    }
}
