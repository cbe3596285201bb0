/*
 * Merges ad groups and their prebuilt static pages into the fragment's group list and scroll view,
 * then sets the scrubber's step count to the new group count. Only Group.AdGroup entries are taken
 * from groups; others are skipped. The finally block clears the fragment's creatingPages flag even
 * if an insertion throws, so another page-creation pass can start.
 */
package flipboard.gui.section;

import flipboard.service.AdManager;
import flipboard.util.Log;

import java.util.List;

final class AddSectionItemsTask implements Runnable {
    final SectionFragment fragment;
    final List groups;
    final List items;

    AddSectionItemsTask(SectionFragment fragment, List groups, List items) {
        this.fragment = fragment;
        this.groups = groups;
        this.items = items;
    }

    @Override
    public final void run() {
        try {
            for (Group group : (List<Group>) this.groups) {
                if (group instanceof Group.AdGroup) {
                    // Each ad group goes in at its adScore, clamped to the list end; for example,
                    // adScore 7 with 4 groups inserts at index 4, which appends it.
                    this.fragment.groups.add(Math.min(((Group.AdGroup) group).adScore, this.fragment.groups.size()), group);
                }
            }
            for (StaticSectionPage page : (List<StaticSectionPage>) this.items) {
                page.bindItems();
                page.bindPage(this.fragment.section);
                Log log = AdManager.log;
                Object[] logArgs = {page.getPlayer().getPage(), this.fragment.scrollView.getViews().size()};
                // Each page is inserted at the page number its player reports, so after the loop
                // pageCount holds the last page's number.
                this.fragment.scrollView.insertFlippableView(page.getPlayer().getPage(), page);
                this.fragment.pageCount = page.getPlayer().getPage();
            }
            this.fragment.scrubber.setStepCount(this.fragment.groups.size());
        } finally {
            this.fragment.creatingPages.set(false);
        }
    }
}
