/*
 * Builds a batch of up to five page groups from a shared list of pending items and creates a view
 * for each one. Each kept group is appended to the shared output list. It then turns the pending
 * ads for the same index range into single-image ad groups and, where an asset fits the slot, ad
 * pages. The groups, ad pages and group views are handed to a GroupUpdateTask posted to the main
 * thread.
 */
package flipboard.gui.section;

import android.view.View;

import flipboard.activities.FlipboardActivity;
import flipboard.app.LayoutRes;
import flipboard.gui.item.AdImageItemTablet;
import flipboard.model.AlbumTemplate;
import flipboard.model.FeedItem;
import flipboard.service.AdManager;
import flipboard.service.AdSlotImages;
import flipboard.service.FlipboardManager;
import flipboard.util.Log;

import java.util.ArrayList;
import java.util.List;

final class GroupLoadTask implements Runnable {

    final SectionFragment adapter;
    final int batchSize;
    final int startIndex;
    final ArrayList<FeedItem> groups;
    final List<Group> output;
    final int slotIndex;

    GroupLoadTask(SectionFragment adapter, int i, ArrayList<FeedItem> groups, List<Group> output, int slotIndex) {
        this.adapter = adapter;
        // Fixed batch size: at most five content groups per run, with ads taken for the same
        // five-index range.
        this.batchSize = 5;
        this.startIndex = i;
        this.groups = groups;
        this.output = output;
        this.slotIndex = slotIndex;
    }

    @Override
    public final void run() {
        List<Group> g = new ArrayList<>(batchSize);
        List baseGroups = new ArrayList<>(batchSize);
        // Moves a featured item to the front of the pending items when startIndex is a multiple of
        // the interval, e.g. at 0, 10 and 20 for an interval of 10.
        if (adapter.featuredItems.size() > 0 && startIndex % FlipboardManager.instance.getUserSettings().featuredItemInterval == 0) {
            SectionFragment.placeFirstItemInGroups(adapter.featuredItems, groups);
        }
        FlipboardActivity activity = (FlipboardActivity) adapter.getActivity();
        // Without an attached activity no views can be built, and nothing is posted.
        if (activity != null) {
            for (int i = 0; i < batchSize; i++) {
                // The flag is set for locked sections or when more than 25 items remain.
                Group group = adapter.createGroupFromItems(groups, output, adapter.section.isLocked() || groups.size() > 25);
                // A null group ends the batch early.
                if (group == null) break;
                SectionPageView view = adapter.createGroupView(activity, group);
                // Groups without a view are dropped and not added to output.
                if (view == null) continue;
                g.add(group);
                output.add(group);
                baseGroups.add(view);
            }

            List<AdSlotImages> ads = adapter.takePendingAds(startIndex, startIndex + batchSize);
            Log log = AdManager.log;
            Object[] logArgs = {startIndex, startIndex + batchSize, ads != null ? ads.size() : 0};
            // This local list shadows the groups field and collects the ad pages.
            List groups = new ArrayList<>(ads != null ? ads.size() : 0);
            if (ads != null && ads.size() > 0) {
                AlbumTemplate g2 = adapter.getBackupAdGroup();
                for (AdSlotImages ad : ads) {
                    FeedItem item = new FeedItem();
                    item.type = "image";
                    item.socialKey = adapter.section.getService();
                    item.clickUrl = ad.getLink();
                    item.portraitImage = ad.getAsset(1);
                    item.landscapeImage = ad.getAsset(2);
                    item.portraitHitRect = ad.getBounds(1);
                    item.landscapeHitRect = ad.getBounds(2);
                    Group.AdGroup adGroup = new Group.AdGroup(adapter.section, g2, item, ad);

                    // Every ad group is passed on, but a page is built only when the ad has an
                    // asset for this slot.
                    g.add(adGroup);

                    if (ad.hasAsset(slotIndex)) {
                        StaticSectionPage adPage = new StaticSectionPage(activity, adGroup, ad);
                        AdImageItemTablet item1 = (AdImageItemTablet) View.inflate(activity, LayoutRes.ad_image_item_tablet, null);
                        item1.setAdListener(ad);
                        adPage.addItemView(item1);
                        adPage.firstPage = true;
                        groups.add(adPage);
                    }
                }
            }

            FlipboardManager.instance.postToMain(new GroupUpdateTask(this, g, groups, baseGroups));
        }
    }
}
