/*
 * Parses the downloaded hints document and hands the result to the manager's data sync object. A
 * parse failure is logged and rethrown. Load errors and maintenance replies are only logged, so
 * setHints is not called and any hints set earlier stay in effect.
 */
package flipboard.service;

import java.io.IOException;

import flipboard.json.LayoutParser;
import flipboard.model.Hints;

final class HintsLoadListener implements ResourceLoadListener {
    final FlipboardManager manager;

    HintsLoadListener(FlipboardManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onLoad(String name, byte[] data) throws IOException {
        try {
            LayoutParser parser = new LayoutParser(data);
            Hints hints = parser.parseHints();
            this.manager.dataSync.setHints(hints);
            return;
        } catch (IOException exception) {
            FlipboardManager.serviceLog.error("failed to parse hints.json: %-E", exception);
            throw exception;
        }
    }

    @Override
    public final void onError(String message) {
        FlipboardManager.serviceLog.error("fail loading hints: %s", message);
    }

    @Override
    public final void onMaintenance(String message) {
        FlipboardManager.serviceLog.error("fail loading hints, maintenance: %s", message);
    }
}
