/*
 * Moves the scrubber to the given position and records the same value as the fragment's
 * currentViewIndex, keeping the two in step.
 */
package flipboard.gui.section;

final class SetScrubberTask implements Runnable {
    final SectionFragment owner;
    final SectionScrubber scrubber;
    final int position;

    SetScrubberTask(SectionFragment sectionFragment, SectionScrubber sectionScrubber, int i) {
        this.owner = sectionFragment;
        this.scrubber = sectionScrubber;
        this.position = i;
    }

    @Override
    public final void run() {
        this.scrubber.setProgress(this.position);
        this.owner.currentViewIndex = this.position;
    }
}
