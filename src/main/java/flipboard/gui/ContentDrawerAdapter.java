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
import flipboard.model.SectionLink;
import flipboard.service.Account;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The rows of a content drawer list: accounts, folders and sections (any DrawerItem), with a
 * "loading" row at the end while the next page is on its way, until refresh(). Each change shows at
 * once. A row that opens as a section has an add button while the user doesn't have the section,
 * a remove button while editing, and its image as a brick; each button's tag is the row's item.
 */
public class ContentDrawerAdapter extends BaseAdapter {
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_LOADING = 1;

    final FlipboardActivity activity;
    private final List<DrawerItem> items = new ArrayList<DrawerItem>();
    private Comparator comparator;
    private boolean loading;
    private boolean editing;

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

    /** Appends a row and shows it. */
    public final void addItem(DrawerItem item) {
        items.add(item);
        notifyDataSetChanged();
    }

    /** Appends the rows and shows them. */
    public final void addItem(List list) {
        for (Object item : list) {
            items.add((DrawerItem) item);
        }
        sort();
        notifyDataSetChanged();
    }

    /** Appends the account's row and shows it. */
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

    /** Shows the entries of the drawer's top-level item with this section id (none if no item has it). */
    public final void selectSection(String sectionId) {
        List children = null;
        for (DrawerItem item : FlipboardManager.instance.getSyncManager().getDrawerItems()) {
            if (sectionId != null && sectionId.equals(item.getSectionId())) {
                children = item.getChildren();
            }
        }
        setItems(children);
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
        String sectionId = Section.idOf(item);
        boolean kept = sectionId != null && FlipboardManager.instance.getUser().findSection(sectionId) != null;
        showButton(row, R.id.drawer_row_add, item, sectionId != null && !editing && !kept);
        showButton(row, R.id.drawer_row_remove, item, sectionId != null && editing);
        String image = item instanceof SectionLink ? ((SectionLink) item).image : null;
        FLImageView brick = (FLImageView) showButton(row, R.id.drawer_row_brick, item, sectionId != null && image != null);
        if (brick.getVisibility() == View.VISIBLE) {
            brick.setImageUrl(image);
        }
        row.setAlpha(editing && sectionId == null ? .5f : 1f);
        return row;
    }

    private static View showButton(View row, int id, DrawerItem item, boolean shown) {
        View button = row.findViewById(id);
        button.setTag(shown ? item : null);
        button.setVisibility(shown ? View.VISIBLE : View.GONE);
        return button;
    }
}
