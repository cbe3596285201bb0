/*
 * One main-thread step of drag auto-scroll toward the top. While a drag image exists, it moves the
 * drag position to the top limit plus the touch offset, then calls smoothScrollBy(-30, 20), or
 * cancels once the list cannot scroll further up.
 */
package flipboard.gui;

final class ScrollUpTask implements Runnable {
    final ScrollUpTimerTask timerTask;

    ScrollUpTask(ScrollUpTimerTask paramScrollUpTimerTask) {
        timerTask = paramScrollUpTimerTask;
    }

    @Override
    public final void run() {
        if (timerTask.list.dragImageView != null) {
            timerTask.list.updateDragPosition(timerTask.list.getTopLimit() + timerTask.list.touchOffset);
            if (!timerTask.list.canScrollUp()) {
                timerTask.list.cancelScroll();
            } else {
                timerTask.list.smoothScrollBy(-30, 20);
            }
        }
    }
}
