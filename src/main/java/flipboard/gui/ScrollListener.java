/*
 * Callback told when a web view scrolls, along with two float values.
 */
package flipboard.gui;

public interface ScrollListener {
    void onScrollChanged(FLWebView fLWebView, float f, float f2);
}
