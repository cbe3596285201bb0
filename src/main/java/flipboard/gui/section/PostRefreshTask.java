package flipboard.gui.section;

/**
 * The section's new items are taken in (laid out at once when it has no pages, and a filtered
 * section builds more groups) before any pending detail opens.
 */
final class PostRefreshTask implements Runnable {
    final SectionUpdateListener parent;

    PostRefreshTask(SectionUpdateListener sectionUpdateListener) {
        this.parent = sectionUpdateListener;
    }

    @Override
    public final void run() {
        // the items the update brought are taken in; a section with no pages yet lays them out
        if (this.parent.owner.groups.isEmpty()) {
            this.parent.owner.updateContent();
        } else {
            this.parent.owner.appendNewItems();
        }
        if (this.parent.owner.isFiltered) {
            this.parent.owner.buildMoreGroups();
        }
        this.parent.owner.openPendingDetail();
    }
}
