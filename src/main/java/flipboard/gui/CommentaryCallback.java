/*
 * Receives the result of a commentary request for a set of feed items and acts on it only while
 * the commentary list is still active. A successful ActivityFeed posts a HideViewRunnable to the
 * main queue and copies each count record onto the item with the matching id in itemsById. Every
 * error is logged. While the list stays active, the first two errors on a connected device
 * schedule a delayed RefreshRunnable, and any other error posts a ReportFailureRunnable.
 */
package flipboard.gui;

import android.view.View;

import flipboard.io.Connectivity;
import flipboard.model.ActivityCounts;
import flipboard.model.ActivityFeed;
import flipboard.model.FeedItem;
import flipboard.service.DataCallback;
import flipboard.service.FlipboardManager;
import flipboard.service.UserSession;
import flipboard.util.Log;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

final class CommentaryCallback implements DataCallback {
    final CommentaryList commentaryList;
    final View view;
    /**
     * Keyed by the id carried in each ActivityCounts; a record whose id has no entry here is
     * skipped.
     */
    final Map itemsById;
    final UserSession feedService;
    final List pending;

    /**
     * Only incremented, so it counts every error seen while the list is active: counts 1 and 2 may
     * retry, and 3 and above go to the failure report.
     */
    int failureCount;

    CommentaryCallback(final CommentaryList paramCommentaryList, final View paramView,
                       final Map paramMap, final UserSession paramFeedService,
                       final List paramPending) {
        commentaryList = paramCommentaryList;
        view = paramView;
        itemsById = paramMap;
        feedService = paramFeedService;
        pending = paramPending;
    }

    @Override
    public final void onResult(final Object paramObject) {
        // The cast requires the request to deliver an ActivityFeed; any other result type throws
        // ClassCastException.
        final ActivityFeed activityFeed = (ActivityFeed) paramObject;

        if (commentaryList.active) {
            FlipboardManager.instance.postToMain(new HideViewRunnable(this));

            if (activityFeed.counts != null) {
                final List listActivityCount = activityFeed.counts;
                Iterator iterator = listActivityCount.iterator();

                while (true) {
                    if (iterator.hasNext()) {
                        ActivityCounts commentaryObj = (ActivityCounts) iterator.next();
                        final FeedItem feedItem = (FeedItem) itemsById.get(commentaryObj.id);
                        if (feedItem != null) {
                            // Applied directly in this callback, not through postToMain like the
                            // hide above.
                            feedItem.setSocialInfoNow(commentaryObj);
                        }
                    } else {
                        break;
                    }
                }
            }
        }
    }

    @Override
    public final void onError(final String paramString) {
        Log.main.log("Failed to get commentary: %s", new Object[]{paramString});

        if (commentaryList.active) {
           failureCount++;

           // retry twice
           if (failureCount <= 2 && Connectivity.instance.isConnected()) {
              // Waits 2000 ms before retrying; a disconnected device goes straight to the failure
              // report, even on the first error.
              FlipboardManager.instance.postToMainAfter(2000, new RefreshRunnable(this, this));
           } else if (commentaryList.active) {
              FlipboardManager.instance.postToMain(new ReportFailureRunnable(this));
           }
        }
    }
}
