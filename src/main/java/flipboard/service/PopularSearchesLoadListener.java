/*
 * Parses the downloaded popular-searches document into sidebar data and stores it on the manager.
 * A parse failure is logged and rethrown. Load errors and maintenance replies are only logged, so
 * the sidebar data set earlier stays in place.
 */
package flipboard.service;

import java.io.IOException;

import flipboard.json.LayoutParser;
import flipboard.model.SidebarData;

final class PopularSearchesLoadListener implements ResourceLoadListener {
    final FlipboardManager manager;

    PopularSearchesLoadListener(FlipboardManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onLoad(String name, byte[] data) throws IOException {
        try {
            LayoutParser parser = new LayoutParser(data);
            SidebarData sidebarData = parser.parseSidebar();
            this.manager.sidebarData = sidebarData;
            return;
        } catch (IOException exception) {
            FlipboardManager.serviceLog.error("failed to parse popularSearches.json: %-E", exception);
            throw exception;
        }
    }

    @Override
    public final void onError(String message) {
        FlipboardManager.serviceLog.error("fail loading popularSearches: %s", message);
    }

    @Override
    public final void onMaintenance(String message) {
        FlipboardManager.serviceLog.error("fail loading popularSearches, maintenance: %s", message);
    }
}
