/*
 * Holds a start and end index so that removing that range of groups can be posted and later
 * carried out by SectionFragment.removeGroupsRange.
 */
package flipboard.gui.section;

final class RemoveItemsRangeTask implements Runnable {
    final SectionFragment fragment;
    final int end;
    final int start;

    RemoveItemsRangeTask(SectionFragment fragment, int start, int end) {
        this.fragment = fragment;
        this.start = start;
        this.end = end;
    }

    @Override
    public final void run() {
        SectionFragment.removeGroupsRange(this.fragment, this.start, this.end);
    }
}
