package flipboard.gui.toc;

/** Puts the cover stories summary into the cover title on the UI thread. */
final class CoverTextTask implements Runnable {
    final TOCCoverPage page;
    final String summary;

    CoverTextTask(TOCCoverPage page, String summary) {
        this.page = page;
        this.summary = summary;
    }

    @Override
    public final void run() {
        page.coverTitle.setText(summary);
    }
}
