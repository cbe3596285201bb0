/*
 * Watches the sections built during first run and acts once every one of them has finished. A
 * section sends IN_PROGRESS false when it is done, which raises completed and records whether it
 * had items. The first EXCEPTION event is kept in error. When completed reaches expected and no
 * cancel happened, the observer removes the progress dialog. It then shows an item alert, stops on
 * a known error, opens TOCActivity, or posts a failure runnable.
 */
package flipboard.activities;

import android.content.Intent;
import android.os.SystemClock;

import flipboard.app.FlipboardApplication;
import flipboard.io.UsageEvent;
import flipboard.model.FeedItem;
import flipboard.service.ItemException;
import flipboard.service.Section;
import flipboard.service.SectionEvent;
import flipboard.service.ServiceDownException;
import flipboard.util.Log;
import flipboard.util.Observer;

/**
 * Observe and catch errors when building TOC.
 */
final class FirstRunTocObserver implements Observer {
    /**
     * Counts the sections that have finished. expected must hold the number of observed sections
     * before the last one finishes, or completed never equals it and the final branch never runs.
     * For example, expected 3 needs three IN_PROGRESS false events.
     */
    int completed;
    int expected;
    Exception error;
    boolean hasContent;
    final FirstRunActivity activity;
    boolean cancelled;
    private FirstRunTocObserver(FirstRunActivity activity) {
        this.activity = activity;
    }
    // Lets FirstRunActivity create the observer despite the private constructor.
    FirstRunTocObserver(FirstRunActivity activity, byte unused) {
        this(activity);
    }
    @Override
    public final void onEvent(Object arg1, Object arg2, Object arg3) {
        Section section = (Section) arg1;
        SectionEvent event = (SectionEvent) arg2;
        switch (event) {
            case IN_PROGRESS: {
                if (!(Boolean) arg3) {
                    // The observer detaches from a finished section so that section sends no
                    // further events here.
                    section.removeObserver(this);
                    completed++;
                    hasContent |= section.hasItems();
                    Log log = FlipboardActivity.activityLog;
                    Object[] args = {completed, expected, cancelled};
                    if (completed == expected && !cancelled) {
                        activity.removeDialog(FirstRunActivity.dialogId);
                        // Known errors take priority over content. An ItemException shows its
                        // alert only for an item of type alert that has alert data, and both
                        // ItemException and ServiceDownException stop here without opening
                        // TOCActivity. Any other exception falls through to the content check.
                        if (error instanceof ItemException) {
                            FeedItem item = ((ItemException) error).item;
                            if (item != null && item.type != null && item.type.equals("alert") && item.alert != null) {
                                // There was an exception and it had alert info, show it.
                                activity.flipboardManager.postToMain(new FirstRunItemAlertRunnable(this, item));
                            }
                            break;
                        } else if (error instanceof ServiceDownException) {
                            break;
                        }
                        // At least one section with items counts as success: first launch is
                        // marked done, the build time is logged, and on tablets the intent asks
                        // for page 1.
                        if (hasContent) {
                            activity.flipboardManager.markFirstLaunchDone();
                            UsageEvent.logEvent("BuildTOCSucceeded", SystemClock.elapsedRealtime() - activity.startTime);
                            Intent intent = new Intent(activity, TOCActivity.class);
                            if (FlipboardApplication.instance.isTablet()) {
                                intent.putExtra("page", 1);
                            }
                            activity.startActivity(intent);
                            activity.finish();
                            activity.removeDialog(FirstRunActivity.dialogId);
                        } else {
                            activity.flipboardManager.postToMain(new FirstRunFailureRunnable(this));
                        }
                    }
                }
                break;
            }
            case EXCEPTION: {
                // Only the first exception is kept; any later ones are ignored.
                if (error == null) {
                    error = (Exception) arg3;
                }
            }
        }
    }
}
