/*
 * Re-renders the compose link preview after ShortenUrlsCallback swaps the share url for its short
 * form.
 */
package flipboard.activities;

final class RedrawShareView implements Runnable {
    final ShortenUrlsCallback parent;

    RedrawShareView(ShortenUrlsCallback parent) {
        this.parent = parent;
    }

    @Override
    public final void run() {
        this.parent.activity.updateLinkPreview(this.parent.activity.getView());
    }
}
