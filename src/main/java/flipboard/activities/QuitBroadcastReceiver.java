/*
 * Lets one app-wide broadcast close any activity that holds this receiver.
 */
package flipboard.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Finishes its activity when the app's QUIT broadcast arrives.
 */
final class QuitBroadcastReceiver extends BroadcastReceiver {
    final FlipboardActivity activity;

    QuitBroadcastReceiver(FlipboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions reaching this receiver are ignored; putting the constant first also copes
        // with an intent that has no action.
        if ("flipboard.app.QUIT".equals(intent.getAction())) {
            this.activity.finish();
        }
    }
}
