/*
 * Callback applied to each open section screen that finishes it; an object that is not a
 * SectionActivity makes the cast fail.
 */
package flipboard.service;

import flipboard.activities.SectionActivity;
import flipboard.util.ActivityCallback;

final class SectionFinisher implements ActivityCallback {
    final LoginResultListener parent;

    SectionFinisher(LoginResultListener parent) {
        this.parent = parent;
    }

    @Override
    public final void call(Object activity) {
        SectionActivity sectionActivity = (SectionActivity) activity;
        sectionActivity.finish();
    }
}
