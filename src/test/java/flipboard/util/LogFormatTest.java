/*
 * Checks Log.format's printf-style conversions, including the custom %E, %-E, %T and %t, and how a
 * Log filters its output by level depending on whether it is enabled. The output is read back
 * through Robolectric's ShadowLog.
 */
package flipboard.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LogFormatTest {

    @Test
    public void formatsPrintfConversions() {
        // Here %-5s pads "ab" on the right to five chars, %.2f writes 1.5 as 1.50, %% writes one
        // percent sign, and %n writes \n.
        assertEquals("loaded 3 of feed [ab   ] 1.50 100%\nend",
                Log.format("loaded %d of %s [%-5s] %.2f 100%%%nend", 3, "feed", "ab", 1.5));
        // an argument of the wrong kind is written as it is, missing ones as null
        assertEquals("count: many, then null", Log.format("count: %d, then %s", "many"));
        assertEquals("null", Log.format(null));
        // A lone % at the end of the format is written as it is.
        assertEquals("ends in %", Log.format("ends in %"));
    }

    @Test
    public void exceptionsAndTracesTakeTheirArguments() {
        IOException e = new IOException("socket closed");
        assertEquals("failed: java.io.IOException: socket closed", Log.format("failed: %E", e));

        // %-E adds the stack trace to the exception's text, so this test method's own frame
        // appears in it.
        String withTrace = Log.format("failed: %-E", e);
        assertTrue(withTrace.startsWith("failed: java.io.IOException: socket closed"));
        assertTrue(withTrace.contains("at flipboard.util.LogFormatTest.exceptionsAndTracesTakeTheirArguments"));
        // %-E of a value that is no exception is the value
        assertEquals("failed: 42", Log.format("failed: %-E", 42));

        // %T takes an argument and writes the caller's stack; %t takes none
        String t = Log.format("cancel: %T then %s", 0, "next");
        // %T uses up the 0, so "next" fills the following %s.
        assertTrue(t.contains("at flipboard.util.LogFormatTest.exceptionsAndTracesTakeTheirArguments"));
        assertTrue(t.endsWith(" then next"));
        String t2 = Log.format("remove %s: %t", "observer");
        // %t writes a Throwable whose message is "trace", followed by its stack.
        assertTrue(t2.startsWith("remove observer: java.lang.Throwable: trace"));
        assertTrue(t2.contains("at flipboard.util.LogFormatTest"));
    }

    @Test
    public void disabledLogsKeepWarningsAndErrorsOnly() {
        // Clearing the log first keeps earlier tests' output out of the count.
        ShadowLog.clear();
        Log log = Log.getLog("formattest");
        log.info("info %d", 1);
        log.debug("debug %d", 2);
        log.warning("warning %d", 3);
        log.error(new IllegalStateException("bad"));
        log.setEnabled(true);
        log.info("info %d", 4);
        List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag("formattest");
        // While the log is disabled, "info 1" and "debug 2" are dropped but the warning and the
        // error pass; after setEnabled(true), "info 4" passes too, giving three entries.
        assertEquals(3, items.size());
        assertEquals("warning 3", items.get(0).msg);
        assertEquals(android.util.Log.WARN, items.get(0).type);
        // An error logged from a Throwable starts with that exception's toString.
        assertTrue(items.get(1).msg.startsWith("java.lang.IllegalStateException: bad"));
        assertEquals(android.util.Log.ERROR, items.get(1).type);
        assertEquals("info 4", items.get(2).msg);
    }
}
