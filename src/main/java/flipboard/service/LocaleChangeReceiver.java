package flipboard.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A change of the device locale drops the localized strings and fetches the static files again.
 */
final class LocaleChangeReceiver extends BroadcastReceiver {
    final FlipboardManager manager;

    LocaleChangeReceiver(FlipboardManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        manager.localeKey = FlapClient.localeCode(java.util.Locale.getDefault().getLanguage(), java.util.Locale.getDefault().toString());
        manager.resetSession();
    }
}
