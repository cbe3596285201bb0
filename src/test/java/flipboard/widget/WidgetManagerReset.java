package flipboard.widget;

/** Lets the widget manager go after a test, so the next test's app makes its own. */
public final class WidgetManagerReset {
    private WidgetManagerReset() {
    }

    public static void reset() {
        FlipboardWidgetManager.instance = null;
    }
}
