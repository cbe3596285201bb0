package flipboard.activities;

import android.app.Activity;
import android.content.DialogInterface;

import flipboard.service.FlipboardManager;
import flipboard.service.ManagerEvent;
import flipboard.util.Observer;

final class SwitchCallback implements Observer {
    final SwitchRunnable owner;

    SwitchCallback(SwitchRunnable switchRunnable) {
        owner = switchRunnable;
    }

    /**
     * The first event, whatever its kind, stops this listener, dismisses the progress dialog, sets
     * RESULT_FIRST_USER and finishes the activity.
     */
    @Override
    public void onEvent(Object sender, Object event, Object data) {
        FlipboardManager.instance.getSyncManager().removeObserver(this);
        // The event must be a ManagerEvent; any other type throws ClassCastException.
        switch ((ManagerEvent) event) {
            case TOPLEVEL_INVALIDATED:
                owner.dialog.dismiss();
                owner.host.activity.setResult(Activity.RESULT_FIRST_USER);
                owner.host.activity.finish();
                return;
            default:
                owner.dialog.dismiss();
                owner.host.activity.setResult(Activity.RESULT_FIRST_USER);
                owner.host.activity.finish();
                return;
        }
    }
}
