/*
 * Applies an audio state notification to a tablet audio item, but only when the notified item has
 * the same id as the tablet's item.
 */
package flipboard.gui.item;

import flipboard.model.FeedItem;
import flipboard.service.audio.AudioState;

final class AudioStateRunnable implements Runnable {
    final AudioItemTablet tablet;
    final AudioState state;
    final FeedItem item;

    AudioStateRunnable(AudioItemTablet audioItemTablet, FeedItem feedItem, AudioState audioState) {
        this.tablet = audioItemTablet;
        item = feedItem;
        state = audioState;
    }

    @Override
    public final void run() {
        FeedItem urlLoading = item;
        // A null item, a null id or another item's id means the notification is not for this item,
        // so it shows stopped.
        if (urlLoading != null && urlLoading.id != null &&
                urlLoading.id.equals(tablet.item.id)) {
            switch (state) {
                case PLAYING:
                    this.tablet.showPlaying();
                    break;
                case NOT_PLAYING:
                    this.tablet.showStopped();
                    break;
                case BUFFERING:
                    this.tablet.showBuffering();
            }
        } else {
            this.tablet.showStopped();
        }
    }
}
