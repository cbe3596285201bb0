package flipboard.gui;

/**
 * Runs the list's refresh() when posted or executed.
 */
final class CommentaryRefreshRunnable implements Runnable {
    final CommentaryList list;

    CommentaryRefreshRunnable(CommentaryList commentaryList) {
        this.list = commentaryList;
    }

    @Override
    public final void run() {
        this.list.refresh();
    }
}
