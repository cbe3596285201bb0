/*
 * Posted when a section update ends, it hides the scrubber's busy indicator and, for one
 * particular service, also hides the scrubber's labels; a null service skips that check.
 */
package flipboard.gui.section;

final class RefreshDoneTask implements Runnable {
    final SectionUpdateListener parent;

    RefreshDoneTask(SectionUpdateListener sectionUpdateListener) {
        this.parent = sectionUpdateListener;
    }

    @Override
    public final void run() {
        this.parent.owner.scrubber.setBusyVisible(false);
        String service = this.parent.owner.section.getService();
        if (service != null && service.equals("nytimes")) {
            this.parent.owner.scrubber.hideLabels();
        }
    }
}
