/*
 * Switches the content-guide language to the holder preview's id and variant. It registers a
 * SwitchCallback first, so the next sync event closes the dialog and finishes the activity.
 */
package flipboard.activities;

import flipboard.gui.dialog.ProgressDialog;
import flipboard.service.FlipboardManager;

final class SwitchRunnable implements Runnable {
    final ContentGuideAdapter host;
    final ProgressDialog dialog;
    final AccountHolder holder;

    SwitchRunnable(ContentGuideAdapter adapter, ProgressDialog dialog, AccountHolder holder) {
        host = adapter;
        this.dialog = dialog;
        this.holder = holder;
    }

    @Override
    public void run() {
        FlipboardManager.instance.getSyncManager().addListener(new SwitchCallback(this));
        host.activity.flipboardManager.setContentGuideLanguage(holder.info.id, holder.info.variant);
    }
}
