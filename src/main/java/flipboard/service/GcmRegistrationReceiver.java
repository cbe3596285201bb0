package flipboard.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the push service's registration broadcast and hands the device's registration id to
 * the manager, which sends it to the server for the signed-in user.
 */
public class GcmRegistrationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String registrationId = intent.getStringExtra("registration_id");
        if (registrationId != null) {
            FlipboardManager.instance.startGcmRegistration(context, registrationId);
        }
    }
}
