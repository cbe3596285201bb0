package flipboard.activities;

import flipboard.service.Section;
import flipboard.util.Observer;

/**
 * Called by FlipboardManager.resolveSection once the signed-in accounts are stored, with the
 * service's section (or null). The section is opened when the caller asked for it, then the
 * sign-in screen closes (its result is already RESULT_OK).
 */
final class LoginSuccessObserver implements Observer {
    final ServiceLoginActivity activity;

    LoginSuccessObserver(ServiceLoginActivity serviceLoginActivity) {
        activity = serviceLoginActivity;
    }

    @Override
    public void onEvent(Object sender, Object event, Object data) {
        final Section section = (Section) event;
        activity.flipboardManager.postToMain(new Runnable() {
            @Override
            public void run() {
                activity.targetSection = section;
                activity.dismissDialog("authenticating");
                activity.dismissDialog("loading");
                if (section != null && activity.viewSectionAfterSuccess) {
                    activity.startActivity(section.createIntent(activity, "servicelogin"));
                }
                activity.finish();
            }
        });
    }
}
