package flipboard.activities;

import flipboard.util.Observer;

/**
 * Watches Connectivity (diff = connected now, hint = connected before) and tells the activity,
 * on the main thread, when the network comes back.
 */
final class NetworkChangeObserver implements Observer {
    final FlipboardActivity activity;

    NetworkChangeObserver(FlipboardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onEvent(Object source, Object diff, Object hint) {
        if (Boolean.TRUE.equals(diff) && !Boolean.TRUE.equals(hint)) {
            this.activity.flipboardManager.postToMain(new Runnable() {
                public void run() {
                    if (!activity.finished) {
                        activity.handleNetworkReconnect();
                    }
                }
            });
        }
    }
}
