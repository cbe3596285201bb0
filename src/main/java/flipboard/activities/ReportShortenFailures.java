/*
 * Posted after each shortening result: dismisses the progress dialog and, once every url is
 * accounted for and at least one has failed, shows a toast.
 */
package flipboard.activities;

import flipboard.app.StringIds;
import flipboard.gui.MessageToast;

final class ReportShortenFailures implements Runnable {
    final ShortenUrlsCallback parent;

    ReportShortenFailures(ShortenUrlsCallback parent) {
        this.parent = parent;
    }

    @Override
    public final void run() {
        this.parent.activity.progressDialog.dismiss();
        // For example, with total 3, succeeded 2 and failed 1, the toast is shown.
        if ((this.parent.succeeded + this.parent.failed == this.parent.total) && this.parent.failed > 0) {
            MessageToast.showMessage((FlipboardActivity) this.parent.activity.getActivity(), this.parent.activity.getString(StringIds.shorten_urls_failed));
        }
    }
}
