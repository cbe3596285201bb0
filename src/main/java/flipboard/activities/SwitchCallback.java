package flipboard.activities;

import android.app.Activity;
import android.content.DialogInterface;

import flipboard.service.ManagerEvent;
import flipboard.util.Observer;

final class SwitchCallback implements Observer {
    final SwitchRunnable owner;

    SwitchCallback(SwitchRunnable switchRunnable) {
        owner = switchRunnable;
    }

    /**
     * Every event, whatever its kind, dismisses the progress dialog, sets RESULT_FIRST_USER and finishes
     * the activity.
     */
    @Override
    public void onEvent(Object sender, Object event, Object data) {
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
