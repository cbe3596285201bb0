package flipboard.gui.firstrun;

/**
 * On the UI thread: while the user has not touched the first-run pages, lifts the page a little
 * and lets it fall back (the bounce of startFlipAnimation) to show that pages flip.
 */
final class IdleFlipRunnable implements Runnable {
    /** How far the page lifts (degrees) and how long the bounce takes. */
    private static final float LIFT_DEGREES = 20f;
    private static final int BOUNCE_MS = 700;

    final IdleFlipTask owner;

    IdleFlipRunnable(IdleFlipTask owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        FirstRunFlipView page = owner.page;
        if (owner.cancelled || page.userTouched || page.isFlipping() || page.getPageTotal() < 2) {
            return;
        }
        if (owner.pendingTask != null) {
            owner.pendingTask.cancel();
        }
        owner.pendingTask = page.startFlipAnimation(LIFT_DEGREES, BOUNCE_MS);
    }
}
