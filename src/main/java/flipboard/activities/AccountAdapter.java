package flipboard.activities;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import flipboard.app.AppIds;
import flipboard.app.R;
import flipboard.util.TextUtil;

import java.util.List;

/**
 * Rows of the choose-account screen: headers, logged-in accounts (checked when selected; checking
 * one opens its share targets), share targets (checked when selected) and services the user has
 * not logged in to. Each row's tag is its AccountEntry.
 */
final class AccountAdapter extends BaseAdapter {
    final Context context;
    final ChooseAccountActivity activity;
    final List<AccountEntry> entries;

    AccountAdapter(Context context, ChooseAccountActivity activity, List<AccountEntry> entries) {
        this.context = context;
        this.activity = activity;
        this.entries = entries;
    }

    final void add(AccountEntry entry) {
        this.entries.add(entry);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.entries.size();
    }

    @Override
    public Object getItem(int position) {
        return this.entries.get(position);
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
        return this.entries.get(position).isHeader() ? 0 : 1;
    }

    @Override
    public boolean isEnabled(int position) {
        return !this.entries.get(position).isHeader();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final AccountEntry entry = this.entries.get(position);
        if (entry.isHeader()) {
            TextView header = convertView instanceof TextView ? (TextView) convertView : new TextView(this.context);
            int pad = (int) (8 * this.context.getResources().getDisplayMetrics().density);
            header.setPadding(pad, pad, pad, pad / 2);
            header.setText(entry.label);
            header.setTag(entry);
            return header;
        }
        View row = convertView != null ? convertView : View.inflate(this.context, R.layout.choose_account_row, null);
        row.setTag(entry);
        TextView title = (TextView) row.findViewById(AppIds.title);
        CheckBox checkBox = (CheckBox) row.findViewById(AppIds.checkBox);
        checkBox.setOnCheckedChangeListener(null);
        switch (entry.type) {
            case account:
                title.setText(entry.serviceInfo != null ? entry.account.getTitle() + " (" + entry.serviceInfo.getDisplayName() + ")" : entry.account.getTitle());
                checkBox.setVisibility(View.VISIBLE);
                checkBox.setChecked(entry.account == this.activity.selectedAccount);
                break;
            case item:
                title.setText(entry.item.getTitle());
                checkBox.setVisibility(View.VISIBLE);
                checkBox.setChecked(ChooseAccountActivity.isTargetSelected(this.activity, TextUtil.normalize(entry.item.serviceKey)));
                break;
            default:
                title.setText(entry.serviceInfo.getDisplayName());
                checkBox.setVisibility(View.INVISIBLE);
                break;
        }
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                onRowToggled(entry);
            }
        });
        return row;
    }

    /** A row's check box was toggled (by a tap on the row or on the box). */
    final void onRowToggled(AccountEntry entry) {
        if (entry.type == AccountEntryType.account) {
            ChooseAccountActivity.setOverlayOf(this.activity, entry.account);
            View page = ChooseAccountActivity.createSectionPage(this.activity, entry.serviceInfo, entry.account.getTitle());
            this.activity.accountView.showPage(page);
        } else if (entry.type == AccountEntryType.item) {
            ChooseAccountActivity.putTargetSelectionOf(this.activity, TextUtil.normalize(entry.item.serviceKey), entry.item.getValue(), entry.serviceInfo);
        }
        notifyDataSetChanged();
    }
}
