package flipboard.gui.flip;

import java.util.TimerTask;

/** A timer-driven animation on a flip container; cancelling it also stops the next run. */
public abstract class AnimationTask extends TimerTask {
    protected final FlipContainer container;
    public volatile boolean cancelled;

    public AnimationTask(FlipContainer container) {
        this.container = container;
    }

    @Override
    public boolean cancel() {
        cancelled = true;
        return super.cancel();
    }

    @Override
    public abstract void run();
}
