/*
 * Posted by processToc when items are not loaded: it loads them from the store, then runs
 * processToc again with the same completion.
 */
package flipboard.service;

final class SectionRefreshTask implements Runnable {
    final Section section;

    final Runnable runnable;

    SectionRefreshTask(Section section, Runnable runnable) {
        this.section = section;
        this.runnable = runnable;
    }

    @Override
    public final void run() {
        this.section.getStore().loadSectionItems(this.section);
        this.section.processToc(this.runnable);
    }
}
