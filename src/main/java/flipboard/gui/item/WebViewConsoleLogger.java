/*
 * Holds the tablet detail view and a Log named webview-console; it has no methods of its own.
 */
package flipboard.gui.item;

import flipboard.util.Log;

final class WebViewConsoleLogger {
    final FlipmagDetailViewTablet tablet;
    Log console = Log.create("webview-console");
    
    WebViewConsoleLogger(FlipmagDetailViewTablet tablet) {
        this.tablet = tablet;
    }
}
