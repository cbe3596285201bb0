/*
 * Opens the url shortening progress dialog and stores it on the compose fragment, where
 * ReportShortenFailures later dismisses it. Its cancel button reaches the given listener's onDone
 * through ShorteningDialogListener.
 */
package flipboard.activities;

import flipboard.app.StringIds;
import flipboard.gui.dialog.ProgressDialog;
import flipboard.service.CompletionListener;

final class ShowShorteningDialog implements Runnable {
    final CompletionListener listener;
    final ComposeFragment activity;

    ShowShorteningDialog(ComposeFragment activity, CompletionListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public final void run() {
        this.activity.progressDialog = new ProgressDialog();
        this.activity.progressDialog.setMessage(StringIds.shortening_urls);
        this.activity.progressDialog.setListener(new ShorteningDialogListener(this));
        this.activity.progressDialog.show(this.activity.getFragmentManager(), "shortening");
    }
}
