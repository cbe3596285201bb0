/*
 * Holds one playback command saved while the player service is unbound: either a feed item with
 * its section, or a stream url with station title and artist. Each form carries the referrer and
 * the action to replay.
 */
package flipboard.service.audio;

import flipboard.model.FeedItem;
import flipboard.service.Section;

public final class PlaybackRequest {
    FeedItem item;
    Section section;
    String referrer;

    String title;
    String artist;
    String url;
    /**
     * null, "play", "next" or "previous"; null means restore the item without playing it.
     */
    String action;
    boolean isItemRequest; //if we want to process an item or just play a stream

    public PlaybackRequest(FeedItem item, Section section, String via) {
        this.isItemRequest = true;
        this.referrer = via;
        this.item = item;
        this.section = section;
    }

    public PlaybackRequest(String url, String stationName, String artist, String via) {
        this.isItemRequest = false;
        this.referrer = via;
        this.url = url;
        this.title = stationName;
        this.artist = artist;
    }
}
