/*
 * Sends the reply for the captured view with the tablet's account, whichever view was actually
 * clicked.
 */
package flipboard.gui;

import android.view.View;

final class SocialBarSendListener implements View.OnClickListener {
    final SocialBarTablet tablet;
    final View view;

    SocialBarSendListener(SocialBarTablet socialBarTablet, View view) {
        this.tablet = socialBarTablet;
        this.view = view;
    }

    @Override
    public final void onClick(View view) {
        tablet.send(this.view, tablet.account);
    }
}
