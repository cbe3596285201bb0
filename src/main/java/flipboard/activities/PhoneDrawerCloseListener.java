/*
 * When the phone drawer finishes closing, restores the closed drawer icon, clears the dimmed
 * backdrop to transparent, and finishes the drawer activity.
 */
package flipboard.activities;

import android.graphics.Color;

import flipboard.app.DrawableRes;
import flipboard.gui.DismissActionListener;

final class PhoneDrawerCloseListener implements DismissActionListener {
    final ContentDrawerPhoneActivity activity;

    PhoneDrawerCloseListener(ContentDrawerPhoneActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClosed() {
        this.activity.profileIcon.setImageResource(DrawableRes.drawer_button_closed);
        this.activity.drawer.setBackgroundColor(Color.TRANSPARENT);
        this.activity.finish();
    }
}
