/*
 * Backs the tablet content drawer's list in two modes, chosen by activity.searchActive: in search
 * mode each row is a ContentDrawerSection looked up through activity.sectionKeys and
 * activity.sectionMap, otherwise each row is a DrawerItem from items. The constructor subscribes a
 * ContentDrawerServiceListener to the sync manager, and that listener refills items through
 * ContentDrawerAdapterRefreshRunnable, which then reselects selectedPosition. A click goes through
 * onItemClick to selectPosition, which stores the new position, redraws the rows, fills the drawer
 * panel or selects the section in activity.adapter, and then queues ContentDrawerSelectRunnable to
 * scroll the lists. selectPosition asserts the UI thread, so every path into it must run there.
 */
package flipboard.activities;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import flipboard.app.AppIds;
import flipboard.app.ColorRes;
import flipboard.app.DrawableRes;
import flipboard.app.FlipboardApplication;
import flipboard.app.LayoutRes;
import flipboard.gui.FLImageView;
import flipboard.gui.FLTextView;
import flipboard.model.DrawerItem;
import flipboard.service.FlipboardManager;
import flipboard.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter that backs the content drawer on the tablet.
 */
final class ContentDrawerAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
    final ContentDrawerTabletActivity activity;

    /**
     * Items in the list.
     */
    List items;

    /**
     * Item at this position is currently selected.
     */
    int selectedPosition;

    int pendingPosition;

    public ContentDrawerAdapter(ContentDrawerTabletActivity activity0) {
        items = new ArrayList();
        // Starts at 2, so the first refill selects row 2; with fewer than three items
        // selectPosition only repaints and queues the scroll step.
        selectedPosition = 2;
        activity = activity0;
        FlipboardManager flipboardmanager = activity.flipboardManager;
        // The listener is also stored on the activity as accountListener, and it is subscribed
        // before any items exist.
        flipboardmanager.getSyncManager().addObserver(
                activity.accountListener = new ContentDrawerServiceListener(this, activity0));
    }

    @Override
    public final int getCount() {
        // Search mode counts sectionMap entries, but getItem indexes sectionKeys, so both must
        // hold the same number of keys or getItem goes out of range.
        if (activity.searchActive) {
            return activity.sectionMap.size();
        } else {
            return items.size();
        }
    }

    @Override
    public final Object getItem(int i) {
        if (activity.searchActive) {
            Object key = activity.sectionKeys.get(i);
            return activity.sectionMap.get(key);
        } else {
            return items.get(i);
        }
    }

    public final String getTitle(int i) {
        if (activity.searchActive) {
            ContentDrawerSection section = (ContentDrawerSection) getItem(i);
            return section.title;
        } else {
            DrawerItem item = (DrawerItem) getItem(i);
            return item.getTitle();
        }
    }

    @Override
    public final long getItemId(int i) {
        // The id is the position itself, so ids change whenever rows move.
        return (long) i;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewgroup) {
        ContentDrawerItemHolder holder;
        // A new row is inflated only when no recycled view is passed in; its child views are
        // cached in a ContentDrawerItemHolder set as the tag and read back on reuse.
        if (view == null) {
            view = View.inflate(activity, LayoutRes.D, null);
            holder = new ContentDrawerItemHolder();
            holder.iconView = (FLImageView) view.findViewById(AppIds.az);
            holder.titleView = (FLTextView) view.findViewById(AppIds.aA);
            holder.divider = view.findViewById(AppIds.ay);
            holder.topLine = view.findViewById(AppIds.aw);
            holder.bottomLine = view.findViewById(AppIds.ax);
            view.setTag(holder);
        } else {
            holder = (ContentDrawerItemHolder) view.getTag();
        }

        String iconName;
        // Search section rows never show an icon.
        if (activity.searchActive) {
            iconName = null;
        } else {
            DrawerItem item = (DrawerItem) getItem(i);
            iconName = item.getIconName();
        }

        if (iconName != null) {
            holder.iconView.setVisibility(View.VISIBLE);
            // The icon is looked up by its name among the app package's drawables.
            int identifier = activity.getResources().getIdentifier(iconName, "drawable",
                    FlipboardApplication.instance.getPackageName());
            // A result of 0 means no drawable has that name; the icon stays visible and its image
            // is not set here.
            if (identifier != 0) {
                holder.iconView.setResourceId(identifier);
            }
        } else {
            holder.iconView.setVisibility(View.GONE);
        }

        holder.titleView.setText(getTitle(i));

        // Rows other than the selected one show the divider, and the row just above the selected
        // one hides its lines; with selectedPosition 3, row 2 hides both lines while rows 0, 1, 4
        // and so on show them.
        if (i != selectedPosition) {
            holder.divider.setVisibility(View.VISIBLE);
            if (i == selectedPosition - 1) {
                holder.topLine.setVisibility(View.INVISIBLE);
                holder.bottomLine.setVisibility(View.INVISIBLE);
            } else {
                holder.topLine.setVisibility(View.VISIBLE);
                holder.bottomLine.setVisibility(View.VISIBLE);
            }
            view.setBackgroundResource(ColorRes.e);
            holder.titleView.setTextColor(activity.getResources().getColor(ColorRes.g));
        } else {
            // The selected row has no divider or lines, uses the highlight background and white
            // text.
            holder.divider.setVisibility(View.GONE);
            holder.topLine.setVisibility(View.INVISIBLE);
            holder.bottomLine.setVisibility(View.INVISIBLE);
            view.setBackgroundResource(DrawableRes.R);
            holder.titleView.setTextColor(Color.WHITE);
        }

        // setBackgroundResource can take padding from the drawable, so the padding is set back to
        // zero after each background change.
        view.setPadding(0, 0, 0, 0);
        view.requestLayout();
        view.invalidate();
        return view;
    }

    /**
     * Selects the item at the given position without scrolling the editable list.
     * @param i Position to select.
     */
    public final void selectItem(int i) {
        selectPosition(i, 0);
    }

    /**
     * Highlights a position in the list, shows its items and scrolls the lists if needed.
     * @param position Position to highlight.
     * @param scrollOffset if positive, the editable list is scrolled to this many items from its end.
     */
    public final void selectPosition(int position, int scrollOffset) {
        // Fails unless called on the UI thread; adapters and views must only be changed there.
        FlipboardManager.instance.assertUiThread();
        Log log = Log.instance;
        Object[] args = {position, scrollOffset};

        // The position is stored and the rows redrawn before any bounds check, so even an
        // out-of-range position moves the highlight.
        selectedPosition = position;
        notifyDataSetChanged();

        if (activity.searchActive) {
            // A position past the end skips the content update, as it does in the non-search
            // branch.
            if (activity.sectionMap.size() > position) {
                ContentDrawerSection section = (ContentDrawerSection) getItem(position);
                // The panel is emptied, then filled with the visibleItems of each SearchSection in
                // the chosen section, in list order.
                activity.drawerPanel.clear();
                for (Object obj : section.items) {
                    SearchSection searchSection = (SearchSection) obj;
                    activity.drawerPanel.addItem(searchSection.visibleItems);
                }
            }
        } else if (items.size() > position) {
            DrawerItem item = (DrawerItem) items.get(position);
            // activity.adapter, not this adapter, is told which section to show.
            activity.adapter.selectSection(item.getSectionId());
            // Only row 0 shows the empty view; every other row hides it.
            if (position == 0 && !activity.searchActive) {
                activity.emptyView.setVisibility(View.VISIBLE);
            } else {
                activity.emptyView.setVisibility(View.GONE);
            }
        }
        // Scrolling is queued after the data changes so the lists are scrolled once they have
        // taken the new data.
        activity.flipboardManager.runOnMainThread(
                new ContentDrawerSelectRunnable(this, scrollOffset));
    }

    @Override
    public final void onItemClick(AdapterView adapterview, View view, int position, long l) {
        // Clicks on the row already selected are ignored, and while searching only once
        // searchState is DONE.
        if (position != selectedPosition &&
                (!activity.searchActive || activity.searchState == SearchState.DONE)) {
            // Editing ends and the editable list is posted a scroll to its top; selectPosition
            // gets offset 0 so the later scroll step leaves the editable list alone.
            activity.editableList.setEditing(false);
            activity.editableList.post(new ContentDrawerResetSelectionRunnable(this));
            selectPosition(position, 0);
        }
    }
}
