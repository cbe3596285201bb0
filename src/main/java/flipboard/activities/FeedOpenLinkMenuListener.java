/*
 * Menu handler that opens an item's link. It does nothing when the item has no link and always
 * returns true.
 */
package flipboard.activities;

import android.content.Intent;
import android.net.Uri;
import android.provider.Browser;
import android.view.MenuItem;

import flipboard.model.FeedItem;
import flipboard.service.Account;
import flipboard.util.AndroidUtil;

/** Opens the item's link, in the Android web browser unless its account handles it. Used in FeedActivity. */
final class FeedOpenLinkMenuListener implements MenuItem.OnMenuItemClickListener {
    final FeedActivity activity;
    final FeedItem item;
    final FlipboardActivity flipboardActivity;
    FeedOpenLinkMenuListener(FeedActivity activity, FeedItem item, FlipboardActivity flipboardActivity) {
        this.activity = activity;
        this.item = item;
        this.flipboardActivity = flipboardActivity;
    }
    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        if (item.link != null) {
            String linkToUse;
            // The first candidate URL takes precedence over link when the list has one. For
            // example, candidateUrls [a, b] opens a, while an empty or null list opens link.
            if (item.candidateUrls != null && !item.candidateUrls.isEmpty()) {
                linkToUse = item.candidateUrls.get(0);
            } else {
                linkToUse = item.link;
            }

            if (item.accountId != null) {
                Account account = activity.flipboardManager.getUser().findAccount(item.accountId);
                // If the item's account has share targets, AndroidUtil.openUrl opens the URL. A
                // null accountId, an unknown account or null share targets falls through to the
                // browser intent.
                if (account != null && account.getShareTargets() != null) {
                    AndroidUtil.openUrl(activity, linkToUse);
                    return true;
                }
            }

            Uri uri = Uri.parse(linkToUse);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // The application id extra tags the view intent with this app so the browser can reuse
            // its window for it.
            intent.putExtra(Browser.EXTRA_APPLICATION_ID, "flipboard");
            flipboardActivity.startActivity(intent);
        }
        return true;
    }
}
