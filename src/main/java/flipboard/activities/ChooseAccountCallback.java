/*
 * After a login attempt from the account chooser, a successful result looks up the user's account
 * for the service's id. A found account is passed to setOverlayOf, its share targets become
 * selectedTargets, and the activity finishes.
 */
package flipboard.activities;

import flipboard.model.ConfigService;
import flipboard.service.Account;
import flipboard.util.LoginCallback;

final class ChooseAccountCallback implements LoginCallback {
    final ChooseAccountActivity activity;
    final Object extra;

    ChooseAccountCallback(ChooseAccountActivity chooseAccountActivity, Object extra) {
        this.activity = chooseAccountActivity;
        this.extra = extra;
    }

    @Override
    public void onLoginResult(boolean chosen, ConfigService section) {
        if (chosen) {
            Object value = this.extra;
            Account findAccount = this.activity.flipboardManager.getUser().findAccount(section.id);
            // A failed login, or no account for section.id, leaves the activity open and
            // unchanged.
            if (findAccount != null) {
                ChooseAccountActivity.setOverlayOf(this.activity, findAccount);
                this.activity.selectedTargets = this.activity.selectedAccount.getShareTargets();
                this.activity.finish();
            }
        }
    }
}
