/*
 * Runs after a section loads: if there are no pages the section handles the empty case, otherwise
 * a refresh is posted to run 350 milliseconds later.
 */
package flipboard.gui;

import flipboard.service.FlipboardManager;
import flipboard.util.ActivityCallback;

final class SectionLoadCallback implements ActivityCallback {
    final SectionView section;

    SectionLoadCallback(SectionView sectionView) {
        section = sectionView;
    }

    @Override
    public final void call(Object objectValue) {
        if (section.pages.size() == 0) {
            section.handleNoPages();
        } else {
            FlipboardManager.instance.postToMainAfter(350, new DelayedSectionRefreshRunnable(this));
        }
    }
}
