/*
 * Applies a loaded page of items to the account chooser on the main thread, then hides the
 * progress view and restores the status text whether or not items came back.
 */
package flipboard.activities;

import android.view.View;

import flipboard.app.StringIds;
import flipboard.model.PageResult;

import java.util.HashSet;
import java.util.Set;

final class AccountSelectRunnable implements Runnable {
    final AccountLoadCallback parent;
    final PageResult item;

    AccountSelectRunnable(AccountLoadCallback accountLoadCallback, PageResult pageResult) {
        parent = accountLoadCallback;
        item = pageResult;
    }

    @Override
    public void run() {
        if (item.items != null) {
            if (parent.activity.isMultiSelect()) {
                // In multi-select mode, a copy of the selected keys goes to
                // removeUnselectedTargetsOf, and whatever keys remain in it are dropped from
                // selectedTargets. Iterating the copy avoids changing the map while its own key
                // set is read.
                Set<String> hashSet = new HashSet<>(parent.activity.selectedTargets.keySet());
                ChooseAccountActivity.removeUnselectedTargetsOf(parent.activity, item.items, hashSet);
                for (String remove : hashSet) {
                    parent.activity.selectedTargets.remove(remove);
                }
            }
            parent.activity.addSectionItems(item.items, parent.adapter, parent.account, !parent.activity.isMultiSelect());
            if (!parent.activity.isMultiSelect()) {
                // In single-select mode, the first adapter entry with a folder item is selected.
                // Entries without one, such as headers, are skipped, and nothing is selected if no
                // entry has an item.
                int i = 0;
                while (i < parent.adapter.getCount()) {
                    AccountEntry accountEntry = (AccountEntry) parent.adapter.getItem(i);
                    if (accountEntry.item == null) {
                        i++;
                    } else {
                        ChooseAccountActivity.selectTargetOf(parent.activity, accountEntry.item, parent.account);
                        break;
                    }
                }
            }
        }
        parent.progress.setVisibility(View.GONE);
        parent.status.setText(parent.activity.getResources().getString(StringIds.accountListStatus));
    }
}
