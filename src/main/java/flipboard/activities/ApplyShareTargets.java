/*
 * Applies a fetched page of share targets to the compose screen on the main thread. It builds a
 * key-to-title map that bindAccount renders for the selected account, and drops stale results when
 * the user has switched accounts since the request.
 */
package flipboard.activities;

import android.view.View;

import flipboard.json.ApiResponse;
import flipboard.model.FolderItem;
import flipboard.model.PageResult;
import flipboard.util.TextUtil;

import java.util.Iterator;

final class ApplyShareTargets implements Runnable {
    final PageResult targets;
    final ShareTargetsCallback parent;

    ApplyShareTargets(ShareTargetsCallback parent, PageResult targets) {
        this.parent = parent;
        this.targets = targets;
    }

    @Override
    public final void run() {
        // Identity check: results for an account that is no longer selected are ignored entirely.
        if (this.parent.service == this.parent.activity.selectedAccount) {
            this.parent.activity.resetShareTargets();
            ApiResponse shareTargets = new ApiResponse();
            // Only non-empty lists for services where shouldHideSections holds are scanned;
            // otherwise the map stays empty and the error path below runs.
            if ((this.targets.items != null) && ((this.targets.items.size() > 0) && (this.parent.activity.shouldHideSections(this.parent.request)))) {
                Iterator iterator = this.targets.items.iterator();

                while (iterator.hasNext()) {
                    FolderItem item = (FolderItem) iterator.next();
                    if (!item.defaultTarget) {
                        continue;
                    }

                    shareTargets.put(TextUtil.toKey(item.id), item.getTitle());
                    // services without multiple share targets take only the first default one
                    if (!this.parent.request.multipleShareTargets) {
                        break;
                    }
                }

                // No item was marked default, so the first item is used; for example, items A and
                // B, neither default, yield a map holding only A.
                if (shareTargets.size() == 0) {
                    FolderItem item = this.targets.items.get(0);
                    shareTargets.put(TextUtil.toKey(item.id), item.getTitle());
                }
            }

            if (shareTargets.isEmpty()) {
                ComposeFragment.log.warning("unable to fetch share targets for %s: %s", this.parent.request.getName(), this.targets);
                this.parent.activity.showShareError();
            }

            View fragmentView = this.parent.activity.getView();
            if (fragmentView != null) {
                this.parent.activity.bindAccount(fragmentView, this.parent.activity.selectedAccount, shareTargets);
            }
        }
    }
}
