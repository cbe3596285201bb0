/*
 * Adds the chosen search result section to the user's sections and then hands the section returned
 * by addSection to the drawer as pending.
 */
package flipboard.activities;

import flipboard.service.FlipboardManager;
import flipboard.service.Section;

final class ShowSearchResult implements Runnable {
    final ContentDrawerActivity activity;
    final Section magazine;

    ShowSearchResult(ContentDrawerActivity activity, Section magazine) {
        this.activity = activity;
        this.magazine = magazine;
    }

    @Override
    public final void run() {
        Section section = FlipboardManager.instance.getUser().addSection(this.magazine, true);
        this.activity.addPendingSection(section);
    }
}
