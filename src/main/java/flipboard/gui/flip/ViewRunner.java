/*
 * A Runnable that, when run, has its view perform postFlipCheck.
 */
package flipboard.gui.flip;

final class ViewRunner implements Runnable {
    final AbstractFlipView view;

    ViewRunner(AbstractFlipView widget) {
        this.view = widget;
    }

    @Override
    public final void run() {
        this.view.postFlipCheck();
    }
}
