/*
 * Activity callback that ignores its result and moves the first-run activity on to its next step.
 */
package flipboard.activities;

import flipboard.util.ActivityCallback;

final class FirstRunCompleteCallback implements ActivityCallback {
    final FirstRunActivity activity;
    FirstRunCompleteCallback(FirstRunActivity activity) {
        this.activity = activity;
    }
    @Override
    public void call(Object result) {
        activity.showNextStep();
    }
}
