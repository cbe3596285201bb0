/*
 * Posted by SectionUpdateTimer; when run, it saves the timer's section if that section is dirty.
 */
package flipboard.service;

final class SectionSaveTask implements Runnable {
    final SectionUpdateTimer updateTimer;

    SectionSaveTask(SectionUpdateTimer updateTimer) {
        this.updateTimer = updateTimer;
    }

    @Override
    public final void run() {
        this.updateTimer.section.saveIfDirty();
    }
}
