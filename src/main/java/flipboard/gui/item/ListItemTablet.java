/*
 * Builds a tile of text rows from a FeedItem each time bindItem is called: a larger title row,
 * then a smaller row for each child. The rows are rebuilt from scratch on every bind, so no rows
 * from the previous item remain. Rows are plain TextViews made by makeRow. Tapping a child row
 * hands that child to ItemUtil.open when the context is a FlipboardActivity.
 */
package flipboard.gui.item;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import flipboard.activities.FlipboardActivity;
import flipboard.model.FeedItem;
import flipboard.service.Section;
import flipboard.util.ItemUtil;

import java.util.List;

/**
 * Tablet tile for a list item: the list's title, then one row per child item (as many as fit),
 * each opening its item when tapped.
 */
public class ListItemTablet extends LinearLayout implements ItemCallbacks {
    FeedItem item;

    public ListItemTablet(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void bindItem(Section section, FeedItem item) {
        this.item = item;
        setTag(item);
        // Drops the previous item's rows first, so binding the same tile twice shows only the new
        // item's rows.
        removeAllViews();
        if (item.getTitle() != null) {
            TextView title = makeRow(item.getTitle(), 18);
            addView(title);
        }
        List children = item.getChildren();
        if (children != null) {
            for (Object child : children) {
                // childItem is final and declared inside the loop, so each row's listener captures
                // its own child.
                final FeedItem childItem = (FeedItem) child;
                TextView row = makeRow(childItem.getTitle(), 15);
                row.setOnClickListener(new OnClickListener() {
                    public final void onClick(View v) {
                        // When the context is not a FlipboardActivity, a tap does nothing.
                        if (getContext() instanceof FlipboardActivity) {
                            ItemUtil.open((FlipboardActivity) getContext(), childItem);
                        }
                    }
                });
                addView(row);
            }
        }
    }

    private TextView makeRow(String text, int textSize) {
        TextView row = new TextView(getContext());
        row.setText(text);
        row.setTextSize(textSize);
        row.setMaxLines(2);
        row.setEllipsize(TextUtils.TruncateAt.END);
        // Converts 6dp to pixels, with the cast truncating: a density of 2.0 gives 12 px above and
        // below each row, and 1.5 gives 9.
        int padding = (int) (6 * getResources().getDisplayMetrics().density);
        row.setPadding(0, padding, 0, padding);
        return row;
    }

    @Override
    public final FeedItem getItem() {
        return item;
    }

    /**
     * Empty on purpose: the rows change only when bindItem runs again.
     */
    @Override
    public final void refresh() {
    }
}
