package flipboard.gui.section;

/**
 * A filtered section builds more groups before any pending detail opens.
 */
final class PostRefreshTask implements Runnable {
    final SectionUpdateListener parent;

    PostRefreshTask(SectionUpdateListener sectionUpdateListener) {
        this.parent = sectionUpdateListener;
    }

    @Override
    public final void run() {
        if (this.parent.owner.isFiltered) {
            this.parent.owner.buildMoreGroups();
        }
        this.parent.owner.openPendingDetail();
    }
}
