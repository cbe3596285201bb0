package flipboard.activities;

import flipboard.service.SyncState;
import flipboard.util.Observer;

final class StatusCallback implements Observer {
    final TOCActivity activity;

    StatusCallback(TOCActivity tocActivity) {
        activity = tocActivity;
    }

    @Override
    public void onEvent(Object sender, Object event, Object data) {
        // The event must be a SyncState; sender and data are ignored.
        SyncState syncState = (SyncState) event;
        activity.handleSyncStatus(syncState);
    }
}
