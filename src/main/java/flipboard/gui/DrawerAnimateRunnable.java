package flipboard.gui;

/**
 * Starts the drawer animation from the handle's current position.
 */
final class DrawerAnimateRunnable implements Runnable {
    final ContentDrawer drawerView;

    DrawerAnimateRunnable(ContentDrawer multiDirectionSlidingDrawer) {
        drawerView = multiDirectionSlidingDrawer;
    }

    @Override
    public final void run() {
        // The handle's top is used for vertical drawers and its left edge otherwise.
        drawerView.animateFrom(drawerView.vertical ? drawerView.handle.getTop() : drawerView.handle.getLeft());
    }
}
