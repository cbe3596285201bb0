/*
 * Handles the server's reply to a push registration. On success, it records with the GCM library
 * that the device is registered on the server. On failure, it only logs the registration id and
 * the message.
 */
package flipboard.service;

import android.content.Context;

import com.google.android.gcm.GCMRegistrar;

import flipboard.json.ApiResponse;

/**
 * Marks the push registration id as known to the server once the server took it.
 */
final class GcmRegistrationCallback implements ServiceCallback {
    final FlipboardManager manager;
    final String registrationId;
    final Context context;

    GcmRegistrationCallback(FlipboardManager manager, String registrationId, Context context) {
        this.manager = manager;
        this.registrationId = registrationId;
        this.context = context;
    }

    @Override
    public final void onSuccess(ApiResponse response) {
        // The response body is not read, so any success sets the flag.
        GCMRegistrar.setRegisteredOnServer(context, true);
    }

    @Override
    public final void onError(String message) {
        FlipboardManager.serviceLog.warning("push registration of %s failed: %s", registrationId, message);
    }
}
