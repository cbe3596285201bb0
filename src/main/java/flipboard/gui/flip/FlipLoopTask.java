package flipboard.gui.flip;

/** Posted by AbstractFlipView.postFlipCheck: runs the texture check on the UI thread unless paused. */
final class FlipLoopTask implements Runnable {
    final AbstractFlipView view;

    FlipLoopTask(AbstractFlipView view) {
        this.view = view;
    }

    @Override
    public final void run() {
        if (!view.paused) {
            view.prepareRenderer();
        }
    }
}
