/*
 * Turns the downloaded config document into the manager's server config. Optional override blocks
 * are merged into the top level in a fixed order: locale idiom, then regional variant, then device
 * store. The merged response is re-serialized and parsed as config, and the manager is then
 * signalled. The maintenance flag is cleared on load and on ordinary errors and is set only by the
 * maintenance callback.
 */
package flipboard.service;

import java.io.IOException;

import flipboard.json.ApiResponse;
import flipboard.json.LayoutParser;
import flipboard.util.Log;

final class ConfigLoadListener implements ResourceLoadListener {
    final FlipboardManager manager;

    ConfigLoadListener(FlipboardManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onLoad(String name, byte[] data) throws IOException {
        this.manager.maintenanceMode = false;
        try {
            LayoutParser parser = new LayoutParser(data);
            ApiResponse response = parser.parseApiResponse();
            // merge the matching override blocks into the top level
            if (response.containsKey("idioms." + this.manager.localeKey)) {
                response.putAll(response.getObject("idioms." + this.manager.localeKey));
                response.remove("idioms");
            }
            if ((FlipboardManager.isChinaRelease) && (response.containsKey("variants.china"))) {
                response.putAll(response.getObject("variants.china"));
                response.remove("variants");
            }
            String store;
            // The flags are tested in this order, so a device with both gets the first store key;
            // with neither, no store block is merged.
            if (FlipboardManager.isKindleDevice) {
                store = "kindle";
            } else if (FlipboardManager.isBarnesDevice) {
                store = "nook";
            } else {
                store = null;
            }
            if ((store != null) && (response.containsKey("stores." + store))) {
                response.putAll(response.getObject("stores." + store));
                response.remove("stores");
            }
            // Serializing and parsing again turns the merged generic response into the typed
            // config object.
            this.manager.serverConfig = new LayoutParser(response.toString()).parseConfig();
            FlipboardManager.onConfigLoaded(this.manager);
            return;
        } catch (IOException exception) {
            FlipboardManager.serviceLog.error("failed to parse config.json: %-E", exception);
            // The error is logged and rethrown so the loader sees it; the earlier server config
            // stays because assignment happens only after a successful parse.
            throw exception;
        }
    }

    @Override
    public final void onError(String message) {
        this.manager.maintenanceMode = false;
        Log.logger.error("fail loading config: %s", message);
    }

    @Override
    public final void onMaintenance(String message) {
        this.manager.maintenanceMode = true;
        Log.logger.error("fail loading config, maintenance: %s", message);
    }
}
