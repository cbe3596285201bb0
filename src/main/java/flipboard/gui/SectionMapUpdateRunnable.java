/*
 * Reloads each ad page in a map keyed by page index and inserts it at that index. Each index is
 * recorded in turn as the section's ad insert position.
 */
package flipboard.gui;

import java.util.Map;
import java.util.Set;

import flipboard.service.AdManager;
import flipboard.util.Log;

final class SectionMapUpdateRunnable implements Runnable {
    final SectionView section;
    final Map map;

    SectionMapUpdateRunnable(SectionView sectionView, Map map) {
        this.section = sectionView;
        this.map = map;
    }

    @Override
    public final void run() {
        try {
            for (Map.Entry entry : (Set<Map.Entry>) this.map.entrySet()) {
                Log log = AdManager.log;
                Object[] logArgs = {entry.getKey()};
                AdPage adPage = (AdPage) entry.getValue();
                adPage.reload();
                this.section.insertAdPage(adPage, (Integer) entry.getKey());
                this.section.adInsertIndex = (Integer) entry.getKey();
            }
        } finally {
            // Clears the creatingPages flag even when a reload or insert throws, so page creation
            // is never left marked as in progress.
            this.section.creatingPages.set(false);
        }
    }
}
