package flipboard.activities;

import flipboard.service.SyncEvent;
import flipboard.util.Observer;

final class StatusCallback implements Observer {
    final TOCActivity activity;

    StatusCallback(TOCActivity tocActivity) {
        activity = tocActivity;
    }

    @Override
    public void onEvent(Object sender, Object event, Object data) {
        // The event must be a SyncEvent; sender and data are ignored.
        SyncEvent syncState = (SyncEvent) event;
        TOCActivity.handleSyncMessage(activity, syncState);
    }
}
