package flipboard.gui;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.app.StringIds;
import flipboard.model.DrawerItem;
import flipboard.service.Account;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The rows of a content drawer list: accounts, folders and sections (any DrawerItem), with a
 * "loading" row at the end while the next page is on its way. Pages are appended with addItem and
 * shown by refresh(); add, remove and insert show their change at once.
 */
public class ContentDrawerAdapter extends BaseAdapter {
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_LOADING = 1;

    final FlipboardActivity activity;
    private final List<DrawerItem> items = new ArrayList<DrawerItem>();
    private Comparator comparator;
    private boolean loading;
    private boolean editing;
    private String selectedSectionId;

    public ContentDrawerAdapter(FlipboardActivity activity) {
        this.activity = activity;
    }

    /** Replaces the rows (a null list empties the adapter). */
    public void setItems(List list) {
        items.clear();
        if (list != null) {
            for (Object item : list) {
                items.add((DrawerItem) item);
            }
        }
        loading = false;
        sort();
        notifyDataSetChanged();
    }

    public final List<DrawerItem> getItems() {
        return new ArrayList<DrawerItem>(items);
    }

    /** A loading row shows after the items until refresh(). */
    public final void showLoading() {
        loading = true;
        notifyDataSetChanged();
    }

    /** Appends a row; shown by the next refresh(). */
    public final void addItem(DrawerItem item) {
        items.add(item);
    }

    /** Appends the rows and shows them. */
    public final void addItem(List list) {
        for (Object item : list) {
            items.add((DrawerItem) item);
        }
        sort();
        notifyDataSetChanged();
    }

    /** Appends the account's row; shown by the next refresh(). */
    public final void addAccount(Account account) {
        addItem(account);
    }

    /** The page is complete: drops the loading row and shows the rows added. */
    public final void refresh() {
        loading = false;
        sort();
        notifyDataSetChanged();
    }

    /** Adds a row in the comparator's order and shows it. */
    public final void add(DrawerItem item) {
        items.add(item);
        sort();
        notifyDataSetChanged();
    }

    public final void insert(int position, DrawerItem item) {
        items.add(Math.min(position, items.size()), item);
        notifyDataSetChanged();
    }

    public final void insertItem(int position, DrawerItem item) {
        insert(position, item);
    }

    /** The row of the item, or -1. */
    public final int indexOfItem(DrawerItem item) {
        return items.indexOf(item);
    }

    public final void remove(DrawerItem item) {
        if (items.remove(item)) {
            notifyDataSetChanged();
        }
    }

    /** Removes the item when it is listed, else adds it. */
    public final void toggleItem(DrawerItem item) {
        if (!items.remove(item)) {
            items.add(item);
            sort();
        }
        notifyDataSetChanged();
    }

    public final void clear() {
        items.clear();
        loading = false;
        notifyDataSetChanged();
    }

    /** Rows are kept in this order from now on. */
    public final void setComparator(Comparator comparator) {
        this.comparator = comparator;
        sort();
        notifyDataSetChanged();
    }

    private void sort() {
        if (comparator != null) {
            Collections.sort(items, comparator);
        }
    }

    /** In editing mode the rows that can't be edited are dimmed. */
    public final void setEditing(boolean editing) {
        this.editing = editing;
        notifyDataSetChanged();
    }

    /** Highlights the row of this section (none for null). */
    public final void selectSection(String sectionId) {
        selectedSectionId = sectionId;
        notifyDataSetChanged();
    }

    public final DrawerItem getDrawerItem(int position) {
        return position < items.size() ? items.get(position) : null;
    }

    @Override
    public int getCount() {
        return items.size() + (loading ? 1 : 0);
    }

    @Override
    public Object getItem(int position) {
        return getDrawerItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position < items.size() ? TYPE_ITEM : TYPE_LOADING;
    }

    @Override
    public boolean isEnabled(int position) {
        return position < items.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (position >= items.size()) {
            TextView loadingView = convertView instanceof TextView ? (TextView) convertView : new TextView(activity);
            int padding = (int) (10 * activity.getResources().getDisplayMetrics().density);
            loadingView.setPadding(padding, padding, padding, padding);
            loadingView.setText(activity.getString(StringIds.loading));
            return loadingView;
        }
        View row = convertView != null ? convertView : View.inflate(activity, R.layout.content_drawer_row, null);
        DrawerItem item = items.get(position);
        TextView title = (TextView) row.findViewById(R.id.aA);
        String text = item.getDisplayName() != null ? item.getDisplayName() : item.getTitle();
        title.setText(text);
        title.setTypeface(item.isHeader() ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        FLImageView icon = (FLImageView) row.findViewById(R.id.az);
        String iconUrl = item.getIconUrl();
        if (iconUrl != null) {
            icon.setVisibility(View.VISIBLE);
            icon.setImageUrl(iconUrl);
        } else {
            int iconId = item.getIconName() != null ? activity.getResources().getIdentifier(item.getIconName(), "drawable", activity.getPackageName()) : 0;
            if (iconId != 0) {
                icon.setVisibility(View.VISIBLE);
                icon.setResourceId(iconId);
            } else {
                icon.setVisibility(View.GONE);
            }
        }
        row.setAlpha(editing && !item.isEditable() ? .5f : 1f);
        row.setActivated(selectedSectionId != null && selectedSectionId.equals(item.getSectionId()));
        return row;
    }
}
