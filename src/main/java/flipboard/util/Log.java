/*
 * Keeps one Log per name and writes messages to the Android log with that name as the tag. getLog
 * looks up or creates the instance in a shared map, so every caller asking for a name shares its
 * enabled flag. The print methods pass each message through format, which handles the log's own
 * conversions and hands every other spec, one at a time, to String.format with its single
 * argument.
 */
package flipboard.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.IllegalFormatException;
import java.util.Map;

/**
 * A named log. Each name has one Log, switched on or off with setEnabled (the app reads the prefs
 * "log_" + name). Debug and info messages are written only when the log is enabled; warnings and
 * errors always are.
 * <p>
 * Messages are printf formats. Beside the usual conversions they take %E (an exception's text;
 * %-E adds its stack trace), %T (takes an argument, written with the caller's stack trace) and %t
 * (takes no argument: the caller's stack trace).
 */
public final class Log {
    /**
     * Guarded by synchronizing on the map itself. The first request for a name fixes its starting
     * flag; a later request with a different flag returns the existing Log unchanged.
     */
    private static final Map<String, Log> logs = new HashMap<String, Log>();

    /**
     * Created enabled when the class loads, so getLog("main") returns this already enabled
     * instance instead of a disabled one.
     */
    public static final Log main = getLog("main", true);
    public static final Log logger = main;
    public static final Log defaultLog = main;
    public static final Log log = main;
    public static final Log instance = main;
    public static final Log ERRORS = getLog("errors", true);
    public static final Log errorLogger = ERRORS;

    private final String name;
    /**
     * Starts from the constructor's flag; setEnabled changes it for everyone holding this shared
     * instance.
     */
    private boolean enabled;

    private Log(String name, boolean enabled) {
        this.name = name;
        this.enabled = enabled;
    }

    private static Log getLog(String name, boolean enabled) {
        synchronized (logs) {
            Log result = logs.get(name);
            if (result == null) {
                result = new Log(name, enabled);
                logs.put(name, result);
            }
            return result;
        }
    }

    public static Log getLog(String name) {
        return getLog(name, false);
    }

    public static Log create(String name) {
        return getLog(name);
    }

    public static Log getLogger(String name) {
        return getLog(name);
    }

    public static Log forTag(String name) {
        return getLog(name);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isDebugEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void d(String format, Object... args) {
        if (enabled) {
            print(android.util.Log.DEBUG, format, args);
        }
    }

    public void debug(String format, Object... args) {
        d(format, args);
    }

    public void log(String format, Object... args) {
        d(format, args);
    }

    public void log(Throwable t) {
        error("%-E", t);
    }

    public void info(String format, Object... args) {
        if (enabled) {
            print(android.util.Log.INFO, format, args);
        }
    }

    public void warning(String format, Object... args) {
        print(android.util.Log.WARN, format, args);
    }

    public void warn(String format, Object... args) {
        warning(format, args);
    }

    public void warn(Throwable t) {
        warning("%-E", t);
    }

    public void warning(Throwable t) {
        warning("%-E", t);
    }

    public void info(Throwable t) {
        info("%-E", t);
    }

    public void error(Throwable t) {
        error("%-E", t);
    }

    public void logWarning(Throwable t) {
        warning("%-E", t);
    }

    public void error(String format, Object... args) {
        print(android.util.Log.ERROR, format, args);
    }

    public void e(String format, Object... args) {
        error(format, args);
    }

    public void e(Throwable t) {
        error("%-E", t);
    }

    public void logError(String format, Object... args) {
        error(format, args);
    }

    public void logError(Throwable t) {
        error("%-E", t);
    }

    public void logException(Throwable t) {
        error("%-E", t);
    }

    public void logThrowable(Throwable t) {
        error("%-E", t);
    }

    public void report(Throwable t) {
        error("%-E", t);
    }

    public void reportThrowable(Throwable t) {
        error("%-E", t);
    }

    private void print(int priority, String format, Object[] args) {
        android.util.Log.println(priority, name, format(format, args));
    }

    /**
     * Formats a message the way the log methods write it.
     */
    public static String format(String format, Object... args) {
        // A null format yields "null" and its arguments are ignored.
        if (format == null) {
            return "null";
        }
        StringBuilder out = new StringBuilder();
        int next = 0;
        int length = format.length();
        for (int i = 0; i < length; i++) {
            char c = format.charAt(i);
            // A '%' that is the last character is copied as is.
            if (c != '%' || i + 1 == length) {
                out.append(c);
                continue;
            }
            int start = i++;
            // Skips the flags, width and precision, e.g. "-" in "%-E" or "5.2" in "%5.2f".
            while (i < length && "-#+ 0,(.0123456789".indexOf(format.charAt(i)) >= 0) {
                i++;
            }
            // When the format ends inside a spec, as in "100%-", the unfinished spec is copied as
            // it stands.
            if (i == length) {
                out.append(format, start, length);
                break;
            }
            char conversion = format.charAt(i);
            String spec = format.substring(start, i + 1);
            switch (conversion) {
            case '%':
                out.append('%');
                break;
            case 'n':
                out.append('\n');
                break;
            case 't':
                // The trace is taken here, so its top frames are the log's own methods, with the
                // caller's frames below them.
                out.append(stackTrace(new Throwable("trace")));
                break;
            case 'T':
                // A missing argument is written as "null"; the argument count still advances.
                out.append(next < args.length ? args[next] : null).append('\n');
                next++;
                out.append(stackTrace(new Throwable("trace")));
                break;
            case 'E': {
                // Every conversion except %, n and t takes the next argument in order.
                Object arg = next < args.length ? args[next] : null;
                next++;
                // "%E" with an exception writes its toString, while "%-E" writes its whole stack
                // trace; a non-Throwable argument is written as text either way.
                if (arg instanceof Throwable && spec.startsWith("%-")) {
                    out.append(stackTrace((Throwable) arg));
                } else {
                    out.append(arg);
                }
                break;
            }
            default: {
                Object arg = next < args.length ? args[next] : null;
                next++;
                // Each spec is formatted on its own, so "%5d" with 42 gives "   42". A mismatch
                // such as "%d" with "x" throws an IllegalFormatException, and the argument's plain
                // text is written instead.
                try {
                    out.append(String.format(spec, arg));
                } catch (IllegalFormatException e) {
                    out.append(arg);
                }
            }
            }
        }
        return out.toString();
    }

    private static String stackTrace(Throwable t) {
        StringWriter trace = new StringWriter();
        t.printStackTrace(new PrintWriter(trace));
        // The trim drops the trailing line break that printStackTrace writes.
        return trace.toString().trim();
    }

    @Override
    public String toString() {
        return "Log[" + name + "]";
    }
}
