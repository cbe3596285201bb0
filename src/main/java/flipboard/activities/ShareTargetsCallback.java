/*
 * Receives the share targets for one service account and defers all handling to the main thread. A
 * result goes to ApplyShareTargets; an error is logged and goes to ShowShareTargetsFallback. Both
 * tasks use the stored account to drop work for an account that is no longer selected.
 */
package flipboard.activities;

import flipboard.model.ConfigService;
import flipboard.model.PageResult;
import flipboard.service.Account;
import flipboard.service.FlipboardManager;
import flipboard.service.ItemListener;

final class ShareTargetsCallback implements ItemListener {
    final ComposeFragment activity;
    final ConfigService request;
    final Account service;

    ShareTargetsCallback(ComposeFragment activity, Account service, ConfigService request) {
        this.activity = activity;
        this.service = service;
        this.request = request;
    }

    @Override
    public final void onResult(Object result) {
        final PageResult targets = (PageResult) result;
        FlipboardManager.instance.postToMain(new ApplyShareTargets(this, targets));
    }

    @Override
    public final void onError(String error) {
        ComposeFragment.log.warning("failed to fetch share targets for %s: %s", this.request.getName(), error);
        FlipboardManager.instance.postToMain(new ShowShareTargetsFallback(this));
    }
}
