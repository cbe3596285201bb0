/*
 * Callback that refreshes an audio item view with a stored index and feed item; call casts its
 * argument to SectionItem and updates it only when it is an AudioItemView, leaving other section
 * items untouched.
 */
package flipboard.gui;

import flipboard.gui.item.AudioItemView;
import flipboard.gui.item.SectionItem;
import flipboard.util.ActivityCallback;
import flipboard.model.FeedItem;

final class AudioItemUpdater implements ActivityCallback {
    final SectionPage socialBar;
    final int index;
    final FeedItem item;

    AudioItemUpdater(SectionPage fbActivity, int id, FeedItem feedItem) {
        this.socialBar = fbActivity;
        this.index = id;
        this.item = feedItem;
    }

    @Override
    public final void call(Object object) {
        SectionItem item = (SectionItem) object;
        if (item instanceof AudioItemView) {
            AudioItemView audioView = (AudioItemView) item;
            audioView.update(index, this.item);
        }
    }
}
