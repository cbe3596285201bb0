/*
 * Runs StatusItemTablet.updateTimeText, so the time refresh can be posted as a Runnable.
 */
package flipboard.gui.item;

final class TabletRefreshRunnable implements Runnable {
    final StatusItemTablet tablet;

    TabletRefreshRunnable(StatusItemTablet tablet) {
        this.tablet = tablet;
    }

    @Override
    public void run() {
        tablet.updateTimeText();
    }
}
