/*
 * Receives the result of loading a service's folder items for the account chooser and moves it to
 * the main thread. Success posts AccountSelectRunnable, which merges the items into the adapter.
 * Failure posts AccountResetRunnable, which only restores the status. The fields are read by those
 * runnables, not here.
 */
package flipboard.activities;

import android.view.View;

import flipboard.gui.TextTarget;
import flipboard.model.PageResult;
import flipboard.model.ConfigService;
import flipboard.service.FlipboardManager;
import flipboard.service.ItemListener;

final class AccountLoadCallback implements ItemListener {
    final ChooseAccountActivity activity;
    final AccountAdapter adapter;
    final ConfigService account;
    final View progress;
    final TextTarget status;

    AccountLoadCallback(ChooseAccountActivity chooseAccountActivity, AccountAdapter accountAdapter, ConfigService section, View view, TextTarget textTarget) {
        this.activity = chooseAccountActivity;
        this.adapter = accountAdapter;
        this.account = section;
        this.progress = view;
        this.status = textTarget;
    }

    @Override
    public void onResult(Object result) {
        // Only PageResult objects are expected; anything else throws ClassCastException.
        PageResult pageResult = (PageResult) result;
        FlipboardManager.instance.postToMain(new AccountSelectRunnable(this, pageResult));
    }

    @Override
    public void onError(String message) {
        FlipboardManager.instance.postToMain(new AccountResetRunnable(this));
    }
}
