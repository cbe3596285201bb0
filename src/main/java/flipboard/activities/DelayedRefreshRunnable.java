/*
 * Runs a deferred sync check. If the session reports a sync due for the stored timestamp, sections
 * are refreshed; otherwise tocView.setUpdating(false) is called, but only if a TOC view exists.
 */
package flipboard.activities;

import flipboard.service.UserSession;

final class DelayedRefreshRunnable implements Runnable {
    final TOCActivity activity;
    final UserSession service;
    final long timestamp;

    DelayedRefreshRunnable(TOCActivity tocActivity, UserSession userSession, long time) {
        activity = tocActivity;
        service = userSession;
        timestamp = time;
    }

    @Override
    public void run() {
        if (service.isSyncDue(timestamp)) {
            service.refreshSections(false);
        } else if (activity.tocView != null) {
            activity.tocView.setUpdating(false);
        }
    }
}
