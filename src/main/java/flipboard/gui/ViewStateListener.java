/*
 * Callback for view state changes that can also report a URL.
 */
package flipboard.gui;

public interface ViewStateListener {
    void onStateChanged(boolean z, int i);

    String getUrl();
}
