/*
 * Returns the scrubber to position 0 and sets the fragment's currentViewIndex to 0 in the same
 * step, so both point at the first page.
 */
package flipboard.gui.section;

final class ResetScrubberTask implements Runnable {
    final SectionFragment owner;
    final SectionScrubber scrubber;

    ResetScrubberTask(SectionFragment sectionFragment, SectionScrubber sectionScrubber) {
        this.owner = sectionFragment;
        this.scrubber = sectionScrubber;
    }

    @Override
    public final void run() {
        this.scrubber.setProgress(0);
        this.owner.currentViewIndex = 0;
    }
}
