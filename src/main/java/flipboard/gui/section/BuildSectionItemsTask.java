/*
 * First stage of page building: turns a list of groups into page views and posts them to an
 * AddItemsToAdapterTask on the main thread. The group at skipIndex is left out. Ad groups become
 * StaticSectionPage views only when their slot has an asset for adFormat, and the fragment builds
 * views for all other groups. If the fragment has no activity, nothing is built or posted.
 */
package flipboard.gui.section;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import flipboard.app.LayoutRes;
import flipboard.gui.item.AdImageItemTablet;
import flipboard.service.AdSlotImages;
import flipboard.service.FlipboardManager;

import java.util.ArrayList;
import java.util.List;

final class BuildSectionItemsTask implements Runnable {
    final int adFormat;
    final SectionFragment fragment;
    final List groups;
    /**
     * Not read here; AddItemsToAdapterTask reads it through this task to shift insertion
     * positions.
     */
    final int scrollIndex;
    final int skipIndex;

    BuildSectionItemsTask(SectionFragment fragment, List groups, int skipIndex, int adFormat, int scrollIndex) {
        this.fragment = fragment;
        this.groups = groups;
        this.skipIndex = skipIndex;
        this.adFormat = adFormat;
        this.scrollIndex = scrollIndex;
    }

    @Override
    public final void run() {
        // The capacity is the group count, but the payload can be shorter: with 5 groups,
        // skipIndex 0 and one ad lacking an asset, it holds 3 views.
        List payload = new ArrayList(this.groups.size());
        FragmentActivity activity = this.fragment.getActivity();
        if (activity != null) {
            for (int i = 0; i < this.groups.size(); i++) {
                if (i != this.skipIndex) {
                    Group group = (Group) this.groups.get(i);
                    if (group instanceof Group.AdGroup) {
                        AdSlotImages slot = ((Group.AdGroup) group).ad;
                        // An ad slot with no asset for this format drops the whole ad group rather
                        // than adding a placeholder page.
                        if (slot.hasAsset(this.adFormat)) {
                            SectionPageView adView = new StaticSectionPage(activity, group, slot);
                            // The ad page gets an inflated tablet ad image item and is marked as
                            // firstPage.
                            adView.addItemView((AdImageItemTablet) View.inflate(activity, LayoutRes.ad_image_item_tablet, null));
                            adView.firstPage = true;
                            payload.add(adView);
                        }
                    } else {
                        payload.add(this.fragment.createGroupView(activity, group));
                    }
                }
            }
            // Because skipped groups add nothing, payload positions need not match group indices.
            FlipboardManager.instance.postToMain(new AddItemsToAdapterTask(this, payload));
        }
    }
}
