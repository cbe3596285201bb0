package flipboard.gui;

/**
 * Runs CommentaryList.access$000 on the list when posted or executed.
 */
final class CommentaryRefreshRunnable implements Runnable {
    final CommentaryList list;

    CommentaryRefreshRunnable(CommentaryList commentaryList) {
        this.list = commentaryList;
    }

    @Override
    public final void run() {
        CommentaryList.access$000(this.list);
    }
}
