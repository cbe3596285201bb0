/*
 * Shows a long toast with a fixed message in RssDetailView's context. TemplateLoadCallback posts
 * it to the main thread.
 */
package flipboard.gui.item;

import android.widget.Toast;

final class ShowToastRunnable implements Runnable {
    final RssDetailView detailView;
    final String message;

    ShowToastRunnable(RssDetailView detailView, String message) {
        this.detailView = detailView;
        this.message = message;
    }

    @Override
    public void run() {
        Toast.makeText(detailView.getContext(), message, Toast.LENGTH_LONG).show();
    }
}
