/*
 * One main-thread step of drag auto-scroll toward the bottom. While a drag image exists, it moves
 * the drag position to the bottom limit plus the touch offset, then calls smoothScrollBy(30, 20),
 * or cancels once the list cannot scroll further down.
 */
package flipboard.gui;

final class ScrollDownTask implements Runnable {
    final ScrollDownTimerTask timerTask;

    ScrollDownTask(ScrollDownTimerTask paramScrollDownTimerTask) {
        timerTask = paramScrollDownTimerTask;
    }

    @Override
    public final void run() {
        if (timerTask.list.dragImageView != null) {
            timerTask.list.updateDragPosition(timerTask.list.getBottomLimit() + timerTask.list.touchOffset);
            if (!timerTask.list.canScrollDown()) {
                timerTask.list.cancelScroll();
            } else {
                timerTask.list.smoothScrollBy(30, 20);
            }
        }
    }
}
