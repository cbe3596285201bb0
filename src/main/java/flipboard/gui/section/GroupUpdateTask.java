/*
 * Moves the groups and page views built by GroupLoadTask into the section's flip container on the
 * main thread, sharing the adapter's groups, regularItems, scrubber and creatingPages flag. When
 * no flip is running it adds every group in one pass, drops the empty placeholder, attaches the
 * pages, places ad pages and redraws. While a flip runs it takes at most one group per run, only
 * when the reader is on the last page, and reposts itself every 200 ms. The final pass clears
 * creatingPages and may ask the section for more items.
 */
package flipboard.gui.section;

import flipboard.gui.flip.FlipContainer;
import flipboard.gui.flip.FlippingContainer;
import flipboard.model.FeedItem;
import flipboard.service.AdManager;
import flipboard.service.FlipboardManager;
import flipboard.util.Log;

import java.util.List;

final class GroupUpdateTask implements Runnable {
    final GroupLoadTask owner;
    final List groups;
    final List adItems;
    final List views;

    GroupUpdateTask(GroupLoadTask groupLoadTask, List groups, List adItems, List views) {
        this.owner = groupLoadTask;
        this.groups = groups;
        this.adItems = adItems;
        this.views = views;
    }

    @Override
    public final void run() {
        FlipContainer flipView = this.owner.adapter.getFlipView();
        // Without a flip view the run does nothing at all, so creatingPages keeps its value.
        if (flipView != null) {
            if (!this.groups.isEmpty()) {
                int i;
                int i2;
                if (flipView.getActiveFlipCount() <= 0) {
                    for (Group group : (List<Group>) this.groups) {
                        if (group instanceof Group.AdGroup) {
                            i = ((Group.AdGroup) group).adScore;
                            i2 = i;
                            // An ad group goes in at its adScore index when that fits, e.g.
                            // adScore 3 with 5 groups inserts at index 3; a larger adScore appends
                            // it.
                            if (i2 <= this.owner.adapter.groups.size()) {
                                this.owner.adapter.groups.add(i2, group);
                            } else {
                                this.owner.adapter.groups.add(group);
                            }
                        } else {
                            this.owner.adapter.groups.add(group);
                        }
                        // Items that now sit in a group leave regularItems, whose size later
                        // decides whether more items are fetched.
                        removeGroupItems(group);
                    }
                    if (!(this.owner.adapter.groups.isEmpty() || this.owner.adapter.emptySectionView == null)) {
                        flipView.removeFlippableView(this.owner.adapter.emptySectionView);
                    }
                    for (SectionPageView sectionPageView : (List<SectionPageView>) this.views) {
                        attachItem(flipView, sectionPageView);
                    }
                    if (this.adItems != null && (this.adItems.size() > 0)) {
                        for (StaticSectionPage staticSectionPage : (List<StaticSectionPage>) this.adItems) {
                            staticSectionPage.bindItems();
                            staticSectionPage.bindPage(this.owner.adapter.section);
                            int page = staticSectionPage.getPlayer().getPage();
                            // An ad page is inserted at its player's page only when the player has
                            // an asset for this slot and that page is not past the current page
                            // count.
                            if (staticSectionPage.getPlayer().hasAsset(this.owner.slotIndex) && page <= flipView.getViews().size()) {
                                Log log = AdManager.log;
                                Object[] objArr = new Object[]{Integer.valueOf(page), Integer.valueOf(flipView.getViews().size())};
                                flipView.insertFlippableView(page, staticSectionPage);
                            }
                        }
                    }
                    // The scrubber gets one step per group, and every page is marked dirty and
                    // re-textured at once because inserted pages move the pages after them.
                    this.owner.adapter.scrubber.setStepCount(this.owner.adapter.groups.size());
                    for (FlippingContainer markDirty : (List<FlippingContainer>) flipView.getViews()) {
                        markDirty.markDirty();
                    }
                    flipView.postTextureTask(0);
                } else {
                    // While a flip is running, only append at the last page and retry shortly.
                    if (flipView.getCurrentPage() == flipView.getPageTotal() - 1) {
                        // Exactly one group is taken from the front per run; the rest wait for
                        // later runs.
                        Group group = (Group) this.groups.remove(0);
                        if (group instanceof Group.AdGroup) {
                            Group.AdGroup adGroup = (Group.AdGroup) group;
                            Log log2 = AdManager.log;
                            (new Object[1])[0] = adGroup;
                            // An adScore past the end of groups appends the group, and its page,
                            // instead.
                            if (adGroup.adScore <= this.owner.adapter.groups.size()) {
                                this.owner.adapter.groups.add(adGroup.adScore, group);
                            } else {
                                this.owner.adapter.groups.add(group);
                            }
                            // Only an ad with an asset for this slot uses up the next ad page,
                            // inserted at adScore capped to the page count, e.g. adScore 9 with 6
                            // pages inserts at 6.
                            if (adGroup.ad.hasAsset(this.owner.slotIndex)) {
                                SectionPageView sectionPageView2 = (SectionPageView) this.adItems.remove(0);
                                sectionPageView2.bindPage(this.owner.adapter.section);
                                sectionPageView2.bindItems();
                                flipView.insertFlippableView(Math.min(adGroup.adScore, flipView.getViews().size()), sectionPageView2);
                            }
                        } else {
                            this.owner.adapter.groups.add(group);
                            removeGroupItems(group);
                            // A regular group takes the next prepared view from the front of
                            // views, so views has to follow the same order as the non-ad groups.
                            attachItem(flipView, (SectionPageView) this.views.remove(0));
                        }
                        this.owner.adapter.scrubber.setStepCount(this.owner.adapter.groups.size());
                        for (FlippingContainer markDirty2 : (List<FlippingContainer>) flipView.getViews()) {
                            markDirty2.markDirty();
                        }
                        flipView.postTextureTask(200);
                    }
                    // The task reposts itself whether or not it took a group, so it keeps polling
                    // until the flip ends or the list is empty.
                    FlipboardManager.instance.postToMainAfter(200L, this);
                    return;
                }
            }
            // Clears the page-creation flag; finding it already false only logs a warning.
            if (!this.owner.adapter.creatingPages.getAndSet(false)) {
                Log.errorLogger.warn("Oops: just done updating, but according to the boolean we weren't updating at all.", new Object[0]);
            }
            // Fewer than 50 unplaced items in an unlocked section triggers a refresh, with the
            // scrubber's busy indicator shown meanwhile.
            if (this.owner.adapter.regularItems.size() < 50 && !this.owner.adapter.section.isLocked()) {
                this.owner.adapter.scrubber.setBusyVisible(true);
                this.owner.adapter.section.refreshNow(false);
            }
            // If no group exists after all, the placeholder stops showing its loading state.
            if (this.owner.adapter.groups.isEmpty() && this.owner.adapter.emptySectionView != null) {
                this.owner.adapter.emptySectionView.hideLoading();
            }
        }
    }

    private void attachItem(FlipContainer flipView, SectionPageView sectionPageView) {
        // bindItems passes on the section that bindPage stored, so the scrubber and section are
        // set before items are bound and the page is added.
        sectionPageView.setScrubber(this.owner.adapter.scrubber);
        sectionPageView.bindPage(this.owner.adapter.section);
        sectionPageView.bindItems();
        flipView.addFlippableView(sectionPageView);
    }

    /**
     * Must run on the UI thread; a list item removes its children from regularItems, and any other
     * item removes itself.
     */
    private void removeGroupItems(Group group) {
        FlipboardManager flipboardManager = this.owner.adapter.flipboardManager;
        FlipboardManager.assertUiThread();
        for (FeedItem feedItem : group.items) {
            if ("list".equals(feedItem.type)) {
                this.owner.adapter.regularItems.removeAll(feedItem.children);
            } else {
                this.owner.adapter.regularItems.remove(feedItem);
            }
        }
    }
}
