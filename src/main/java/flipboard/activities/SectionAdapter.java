/*
 * Shows FolderItem rows for SubsectionActivity and turns a tap into that screen's result. The list
 * passed in is kept and changed in place by addAll and clear, and each of them notifies the view
 * so the rows are drawn again. Each row reuses a recycled view when one is given and fills in the
 * title and, if present, the description from the item.
 */
package flipboard.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import flipboard.app.AppIds;
import flipboard.app.LayoutRes;
import flipboard.gui.TextTarget;
import flipboard.model.FolderItem;
import flipboard.service.Section;
import flipboard.service.UserSession;

import java.util.Collection;
import java.util.List;

/**
 * The rows of SubsectionActivity: one per subsection of the service (title and description). A
 * tap returns the subsection's section id as "sid" with RESULT_OK; a subsection the user does
 * not follow is kept as a hidden section so the caller can find it by that id.
 */
final class SectionAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
    final SubsectionActivity activity;
    final List<FolderItem> items;

    SectionAdapter(SubsectionActivity subsectionActivity, List<FolderItem> list) {
        activity = subsectionActivity;
        items = list;
    }

    final void addAll(Collection<FolderItem> more) {
        items.addAll(more);
        notifyDataSetChanged();
    }

    final void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position also serves as the id, so ids move when items are added or the list is
        // cleared.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            // A row is inflated only when no recycled view is given; a reused view is refilled
            // below, so every field must be set on every call.
            view = activity.getLayoutInflater().inflate(LayoutRes.settingRow, parent, false);
        }
        FolderItem item = items.get(position);
        ((TextTarget) view.findViewById(AppIds.settingTitle)).setText(item.getTitle() == null ? "" : item.getTitle());
        TextTarget description = (TextTarget) view.findViewById(AppIds.settingValue);
        // A null or empty description hides the second line instead of showing it blank; a reused
        // row gets its visibility reset either way.
        if (item.getDescription() != null && item.getDescription().length() > 0) {
            description.setText(item.getDescription());
            description.setVisibility(View.VISIBLE);
        } else {
            description.setVisibility(View.GONE);
        }
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FolderItem item = items.get(position);
        // An item without a remote id cannot become a section, so the tap does nothing and the
        // screen stays open.
        if (item.remoteId == null) {
            return;
        }
        UserSession user = activity.flipboardManager.getUser();
        // An existing section is looked up first, so a subsection the user already has is not
        // added again as a hidden section.
        Section section = user.findSection(item.remoteId);
        if (section == null) {
            // The new section is built from the folder item and registered as hidden, so the
            // caller can find it by the id sent back below.
            section = new Section(item);
            user.addHiddenSection(section);
        }
        Intent result = new Intent();
        result.putExtra("sid", section.getSectionId());
        activity.setResult(Activity.RESULT_OK, result);
        activity.finish();
    }
}
