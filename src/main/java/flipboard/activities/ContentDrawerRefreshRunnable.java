/*
 * Reads the "flipboard" account from a UserSession and copies its title, screen name and image
 * into the ContentDrawerView that is the first child of the activity's drawerFlipper.
 */
package flipboard.activities;

import flipboard.gui.ContentDrawerView;
import flipboard.service.Account;
import flipboard.service.UserSession;

/**
 * Shows the user's Flipboard account in the content drawer.
 */
final class ContentDrawerRefreshRunnable implements Runnable {
    final SectionsEventListener listener;

    // the user session
    final Object value;

    ContentDrawerRefreshRunnable(SectionsEventListener listener, Object listValue) {
        this.listener = listener;
        this.value = listValue;
    }

    @Override
    public final void run() {
        UserSession user = (UserSession) value;
        // The session must hold a "flipboard" account when this runs, because the result is used
        // without a null check.
        Account flipboard = user.findAccount("flipboard");
        // Child 0 of drawerFlipper must be a ContentDrawerView, or the cast throws.
        ContentDrawerView view = (ContentDrawerView) listener.activity.drawerFlipper
                .getChildAt(0);
        view.setUserInfo(flipboard.getTitle(), flipboard.getScreenName(),
                flipboard.getImage());
    }
}
