/*
 * Receives the answer to a commentary request started by SectionGroup.loadCommentary and writes
 * each returned count onto the matching feed item. It finds that item by id in the map that was
 * sent along with the request, and a failed request is only logged.
 */
package flipboard.gui.section;

import flipboard.gui.flip.AbstractFlipView;
import flipboard.model.ActivityCounts;
import flipboard.model.ActivityFeed;
import flipboard.model.FeedItem;
import flipboard.service.DataCallback;
import flipboard.util.Log;

import java.util.Map;

final class CommentaryCallback implements DataCallback {
    final SectionGroup outer;
    final Map itemsById;
    final long timestamp;

    CommentaryCallback(SectionGroup sectionGroup, Map map, long j) {
        this.outer = sectionGroup;
        this.itemsById = map;
        this.timestamp = j;
    }

    @Override
    public final void onResult(Object obj) {
        ActivityFeed activityFeed = (ActivityFeed) obj;
        // A missing feed or a missing count list ends the call with no item changed.
        if (activityFeed == null || activityFeed.counts == null) {
            Log log = AbstractFlipView.LOG;
            return;
        }
        for (ActivityCounts activityCounts : activityFeed.counts) {
            FeedItem feedItem = (FeedItem) this.itemsById.get(activityCounts.id);
            if (feedItem == null) {
                AbstractFlipView.LOG.warn("Null item for %s", activityCounts.id);
            } else {
                // The stored time is the request time plus the reported age in milliseconds, e.g.
                // ageSeconds 30 with timestamp 1,000,000 gives 1,030,000.
                feedItem.setSocialInfo(activityCounts, (((long) activityCounts.ageSeconds) * 1000) + this.timestamp);
            }
        }
    }

    @Override
    public final void onError(String str) {
        AbstractFlipView.LOG.error("Failed to get commentary: %s", str);
    }
}
