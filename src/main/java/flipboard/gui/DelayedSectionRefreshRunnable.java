/*
 * Posted with a delay after a section load; it calls refresh on the section view with the argument
 * 4.
 */
package flipboard.gui;

final class DelayedSectionRefreshRunnable implements Runnable {
    final SectionLoadCallback listener;

    DelayedSectionRefreshRunnable(SectionLoadCallback sectionLoadCallback) {
        listener = sectionLoadCallback;
    }

    @Override
    public final void run() {
        this.listener.section.refresh(4);
    }
}
