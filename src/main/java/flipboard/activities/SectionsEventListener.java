/*
 * Observer on the manager that maps drawer-related events to work for the phone drawer activity.
 * Section and account changes are posted to the main thread as runnables, while a sections reset
 * is handled directly on the calling thread.
 */
package flipboard.activities;

import flipboard.service.ManagerEvent;
import flipboard.util.Observer;

final class SectionsEventListener implements Observer {
    final ContentDrawerPhoneActivity activity;

    SectionsEventListener(ContentDrawerPhoneActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onEvent(Object source, Object event, Object value) {
        // An event that is not a ManagerEvent fails the cast, and a null event fails the switch.
        switch ((ManagerEvent) event) {
            case TOPLEVEL_INVALIDATED:
                activity.flipboardManager.postToMain(new ReplaceDrawerSections(this, value));
                break;
            case SECTIONS_INVALIDATED:
                if ((activity.drawerFlipper.getChildCount() > 0) && (value != null)) {
                    activity.flipboardManager.postToMain(new AddDrawerSections(this, value));
                }
                break;
            case SECTIONS_RESET:
                activity.flipboardManager.getSyncManager().reset();
                break;
            case FLIPBOARD_ACCOUNT_UPDATED:
                activity.flipboardManager.postToMain(new ContentDrawerRefreshRunnable(this, value));
                break;
            case FLIPBOARD_ACCOUNT_LOGGED_IN:
                break;
            default:
                break;
        }
    }
}
