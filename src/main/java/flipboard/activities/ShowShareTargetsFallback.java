/*
 * Main-thread fallback after share targets fail to load: if the account is still selected, clears
 * the targets, shows the share error and binds the account with no target map.
 */
package flipboard.activities;

import android.view.View;

final class ShowShareTargetsFallback implements Runnable {
    final ShareTargetsCallback parent;

    ShowShareTargetsFallback(ShareTargetsCallback parent) {
        this.parent = parent;
    }

    @Override
    public final void run() {
        if (this.parent.service == this.parent.activity.selectedAccount) {
            this.parent.activity.resetShareTargets();
            this.parent.activity.showShareError();
            View fragmentView = this.parent.activity.getView();
            if (fragmentView != null) {
                this.parent.activity.bindAccount(fragmentView, this.parent.activity.selectedAccount, null);
            }
        }
    }
}
