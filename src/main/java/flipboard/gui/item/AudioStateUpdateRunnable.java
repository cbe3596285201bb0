/*
 * Applies an integer audio state code to a phone audio item when the notified item's id matches
 * the view's item; any mismatch shows stopped.
 */
package flipboard.gui.item;

import flipboard.model.FeedItem;

final class AudioStateUpdateRunnable implements Runnable {
    final AudioItemView view;
    final FeedItem item;
    final int state;

    AudioStateUpdateRunnable(AudioItemView audioItemView, FeedItem feedItem,
                             int audioState) {
        this.view = audioItemView;
        item = feedItem;
        state = audioState;
    }

    @Override
    public final void run() {
        FeedItem urlLoading = item;
        if (urlLoading != null && urlLoading.id != null &&
                urlLoading.id.equals(this.view.item.id)) {
            // Codes: 1 playing, 2 stopped, 3 buffering; any other code leaves a matching view
            // unchanged, e.g. 4 does nothing.
            switch (state) {
                case 1:
                    this.view.showPlaying();
                    break;
                case 2:
                    this.view.showStopped();
                    break;
                case 3:
                    this.view.showBuffering();
            }
        } else {
            this.view.showStopped();
        }
    }
}
