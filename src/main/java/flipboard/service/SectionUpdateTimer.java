/*
 * Debouncer behind Section.markDirty; when it fires, it posts a SectionSaveTask to the UI handler,
 * so the save runs on that thread.
 */
package flipboard.service;

import flipboard.util.Debouncer;

final class SectionUpdateTimer extends Debouncer {
    final Section section;

    SectionUpdateTimer(Section section) {
        this.section = section;
    }

    @Override
    public final void fire() {
        FlipboardManager.instance.uiHandler.post(new SectionSaveTask(this));
    }
}
