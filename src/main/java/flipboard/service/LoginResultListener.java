/*
 * Reacts to the service login screen returning. It refreshes account state, then on success
 * decides whether the service's sections are removed or updated, and closes every open section
 * screen.
 */
package flipboard.service;

import flipboard.activities.ActivityResultCallback;
import flipboard.activities.SectionActivity;
import flipboard.activities.SettingsActivity;
import flipboard.util.Log;

final class LoginResultListener implements ActivityResultCallback {
    final UserSession account;
    final Account existing;
    final LoginFragmentCallback parent;
    final String serviceName;

    LoginResultListener(LoginFragmentCallback parent, UserSession account, String serviceName, Account existing) {
        this.parent = parent;
        this.account = account;
        this.serviceName = serviceName;
        this.existing = existing;
    }

    @Override
    public final void onResult(int requestCode, int resultCode) {
        assert requestCode == 200;
        FlipboardManager.onAccountChanged(this.parent.manager);
        // -1 is the platform's RESULT_OK; any other result code leaves sections untouched.
        if (resultCode == -1) {
            Account current = this.account.findAccount(this.serviceName);
            Log log = FlipboardManager.serviceLog;
            Object[] args = {this.existing, current};
            // a different account for the service replaces its sections
            if ((this.existing != null) && (current != null)) {
                String existingKey = this.existing.getAccountKey();
                String currentKey = current.getAccountKey();
                // Example: account key "a" before login and "b" after means a different account,
                // so that service's sections are dropped. Equal keys, or a missing account on
                // either side, fall through to updating sections for the current account.
                if (!existingKey.equals(currentKey)) {
                    this.account.removeSectionsForService(this.serviceName);
                    SettingsActivity.forEachInstance(SectionActivity.class, new SectionFinisher(this));
                    return;
                }
            }
            this.account.updateSectionsForAccount(current);
            SettingsActivity.forEachInstance(SectionActivity.class, new SectionFinisher(this));
            return;
        }
        Log log = FlipboardManager.serviceLog;
        Object[] args = new Object[1];
        args[0] = this.serviceName;
    }
}
