/*
 * When the drawer is opened, sets the full dim backdrop of alpha 180, the same value the slide
 * listener reaches at progress 1, and shows the open icon.
 */
package flipboard.activities;

import android.graphics.Color;

import flipboard.app.DrawableRes;
import flipboard.gui.ActionListener;

final class PhoneDrawerOpenListener implements ActionListener {
    final ContentDrawerPhoneActivity activity;

    PhoneDrawerOpenListener(ContentDrawerPhoneActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onTriggered() {
        this.activity.drawer.setBackgroundColor(Color.argb(180, 0, 0, 0));
        this.activity.profileIcon.setImageResource(DrawableRes.drawer_button_open);
    }
}
