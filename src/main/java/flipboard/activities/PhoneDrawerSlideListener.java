/*
 * Dims the drawer backdrop in step with the slide: alpha is progress times 180, so a progress of
 * 0.5 gives 90.
 */
package flipboard.activities;

import android.graphics.Color;

import flipboard.gui.ProgressListener;

final class PhoneDrawerSlideListener implements ProgressListener {
    final ContentDrawerPhoneActivity activity;

    PhoneDrawerSlideListener(ContentDrawerPhoneActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgress(float progress) {
        // At or below 0.01 the color is left as it was.
        if (progress > 0.01) {
            this.activity.drawer.setBackgroundColor(Color.argb((int) (progress * 180.0f), 0, 0, 0));
        }
    }
}
