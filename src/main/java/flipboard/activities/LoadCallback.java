package flipboard.activities;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import flipboard.app.StringIds;
import flipboard.model.FolderItem;
import flipboard.model.PageResult;
import flipboard.service.ItemListener;

import java.util.List;

/**
 * Receives one page of a service's subsections for SubsectionActivity. The rows are added on the
 * main thread and the next page, if any, is asked for at once; when the list stays empty the
 * empty view's spinner gives way to a "no content" message.
 */
final class LoadCallback implements ItemListener {
    final SubsectionActivity activity;
    final View emptyView;
    final SectionAdapter adapter;

    LoadCallback(SubsectionActivity subsectionActivity, View empty, SectionAdapter sectionAdapter) {
        activity = subsectionActivity;
        emptyView = empty;
        adapter = sectionAdapter;
    }

    @Override
    public void onResult(Object result) {
        final PageResult page = (PageResult) result;
        activity.flipboardManager.postToMain(new Runnable() {
            @Override
            public void run() {
                List<FolderItem> items = page == null ? null : page.getItems();
                if (items != null) {
                    adapter.addAll(items);
                }
                if (page != null && page.nextPageKey != null && items != null && !items.isEmpty()) {
                    activity.loadItems(adapter, page.nextPageKey, emptyView);
                } else if (adapter.getCount() == 0) {
                    showEmpty();
                }
            }
        });
    }

    @Override
    public void onError(String message) {
        activity.flipboardManager.postToMain(new Runnable() {
            @Override
            public void run() {
                if (adapter.getCount() == 0) {
                    showEmpty();
                }
            }
        });
    }

    final void showEmpty() {
        if (!(emptyView instanceof ViewGroup)) {
            return;
        }
        ViewGroup group = (ViewGroup) emptyView;
        group.removeAllViews();
        TextView message = new TextView(activity);
        message.setText(StringIds.no_content_available);
        group.addView(message);
    }
}
