package flipboard.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * When the user unlocks the device, the static files and the user's data are refreshed if due.
 */
final class ScreenStateReceiver extends BroadcastReceiver {
    final FlipboardManager manager;

    ScreenStateReceiver(FlipboardManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        if ("android.intent.action.USER_PRESENT".equals(intent.getAction())) {
            manager.periodicRefresh();
        }
    }
}
