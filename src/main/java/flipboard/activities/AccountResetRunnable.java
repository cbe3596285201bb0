package flipboard.activities;

import android.view.View;

import flipboard.app.StringIds;

final class AccountResetRunnable implements Runnable {
    final AccountLoadCallback parent;

    AccountResetRunnable(AccountLoadCallback accountLoadCallback) {
        parent = accountLoadCallback;
    }

    @Override
    public void run() {
        // On error, progress is hidden and the status text restored, with the
        // list unchanged.
        parent.progress.setVisibility(View.GONE);
        parent.status.setText(parent.activity.getResources().getString(StringIds.accountListStatus));
    }
}
