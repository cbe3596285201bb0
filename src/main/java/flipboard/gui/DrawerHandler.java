/*
 * Handler that moves the drawer animation forward one step for each message it receives.
 */
package flipboard.gui;

import android.os.Handler;
import android.os.Message;

/**
 * Advances the drawer's animation when message 1000 arrives.
 */
final class DrawerHandler extends Handler {
    final ContentDrawer drawer;

    DrawerHandler(ContentDrawer drawer) {
        this.drawer = drawer;
    }

    @Override
    public final void handleMessage(Message message) {
        // Only the message code 1000 is acted on; every other code is ignored.
        switch (message.what) {
            case 1000:
                this.drawer.stepAnimation();
                return;
            default:
        }
    }
}
