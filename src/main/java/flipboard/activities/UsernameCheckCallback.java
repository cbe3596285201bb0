/*
 * Receives the result of the username availability check started by UsernameFocusListener. Success
 * posts UsernameAvailabilityRunnable to the UI thread to set the icon; an error is only logged.
 */
package flipboard.activities;

import flipboard.json.ApiResponse;
import flipboard.service.ServiceCallback;
import flipboard.util.Log;

/**
 * Receives the result of a username availability check.
 */
final class UsernameCheckCallback implements ServiceCallback {
    /**
     * The focus listener that started the check.
     */
    final UsernameFocusListener owner;

    UsernameCheckCallback(UsernameFocusListener listener) {
        owner = listener;
    }

    @Override
    public final void onSuccess(ApiResponse response) {
        Log log = owner.activity.log;
        (new Object[1])[0] = response;
        owner.activity.flipboardManager
                .postToMain(new UsernameAvailabilityRunnable(this, response));
    }

    @Override
    public final void onError(String message) {
        // On error the progress status shown by UsernameFocusListener is left as it is.
        Log log = owner.activity.log;
        log.error("Check username availability failed: %s", new Object[]{
                message
        });
    }
}
