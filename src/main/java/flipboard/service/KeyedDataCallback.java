package flipboard.service;

import java.util.Map;

import flipboard.model.ActivityCounts;
import flipboard.model.ActivityFeed;
import flipboard.model.FeedItem;

/**
 * Gives each item of a map, keyed by id, the activity counts fetched for it; ages in seconds are
 * counted from the time of the request.
 */
final class KeyedDataCallback implements DataCallback {
    final FlipboardManager manager;
    final Map itemsById;
    final long startTime;

    KeyedDataCallback(FlipboardManager manager, Map itemsById, long startTime) {
        this.manager = manager;
        this.itemsById = itemsById;
        this.startTime = startTime;
    }

    @Override
    public final void onResult(Object result) {
        ActivityFeed feed = (ActivityFeed) result;
        if (feed == null || feed.counts == null) {
            return;
        }
        for (ActivityCounts counts : feed.counts) {
            FeedItem item = (FeedItem) itemsById.get(counts.id);
            if (item != null) {
                item.setSocialInfo(counts, ((long) counts.ageSeconds) * 1000L + startTime);
            }
        }
    }

    @Override
    public final void onError(String message) {
        FlipboardManager.serviceLog.warning("failed to fetch commentary: %s", message);
    }
}
