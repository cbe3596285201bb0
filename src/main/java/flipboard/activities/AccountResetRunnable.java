package flipboard.activities;

import flipboard.app.StringIds;

final class AccountResetRunnable implements Runnable {
    final AccountLoadCallback parent;

    AccountResetRunnable(AccountLoadCallback accountLoadCallback) {
        parent = accountLoadCallback;
    }

    @Override
    public void run() {
        // On error, progress is hidden (8 is View.GONE) and the status text restored, with the
        // list unchanged.
        parent.progress.setVisibility(8);
        parent.status.setText(parent.activity.getResources().getString(StringIds.accountListStatus));
    }
}
