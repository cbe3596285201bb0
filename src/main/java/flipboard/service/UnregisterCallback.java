/*
 * Callback of a push unregistration that only logs the result, with the registration id.
 */
package flipboard.service;

import flipboard.json.ApiResponse;

/**
 * Logs the outcome of removing a push registration id from the server.
 */
final class UnregisterCallback implements ServiceCallback {
    final FlipboardManager manager;
    final String registrationId;

    UnregisterCallback(FlipboardManager manager, String registrationId) {
        this.manager = manager;
        this.registrationId = registrationId;
    }

    @Override
    public final void onSuccess(ApiResponse response) {
        FlipboardManager.serviceLog.info("push registration %s removed", registrationId);
    }

    @Override
    public final void onError(String message) {
        // A failure is only logged.
        FlipboardManager.serviceLog.warning("failed to remove push registration %s: %s", registrationId, message);
    }
}
