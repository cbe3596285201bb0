package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import flipboard.app.StringIds;
import flipboard.gui.item.ItemCallbacks;
import flipboard.model.FeedItem;
import flipboard.service.Section;

/**
 * The tile of an empty section page: a spinner while the section loads, otherwise the "this
 * section is empty" message. The message is the layout's TextView or TextTarget child, or one made
 * here when the layout has none. The section is kept for the page that holds the tile.
 */
public class NoContentView extends FrameLayout implements ItemCallbacks {
    private Section section;
    private FeedItem item;
    private View message;
    private FLBusyView busyView;
    private boolean loading;

    public NoContentView(Context context) {
        super(context);
        createViews();
    }

    public NoContentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        createViews();
    }

    private void createViews() {
        View messageView = null;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof TextTarget || child instanceof TextView) {
                messageView = child;
            } else if (child instanceof FLBusyView) {
                busyView = (FLBusyView) child;
            }
        }
        if (messageView == null) {
            FLTextView text = new FLTextView(getContext());
            text.setText(StringIds.emptySection);
            text.setGravity(Gravity.CENTER);
            addView(text, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            messageView = text;
        }
        message = messageView;
        if (busyView == null) {
            busyView = new FLBusyView(getContext());
            busyView.setIndeterminate(true);
            addView(busyView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        setLoading(loading);
    }

    public final void setSection(Section section) {
        this.section = section;
    }

    /** Shows the spinner instead of the message while loading. */
    public final void setLoading(boolean loading) {
        this.loading = loading;
        if (busyView != null) {
            busyView.setVisibility(loading ? VISIBLE : GONE);
            message.setVisibility(loading ? GONE : VISIBLE);
        }
    }

    @Override
    public final void bindItem(Section section, FeedItem item) {
        this.section = section;
        this.item = item;
    }

    @Override
    public final FeedItem getItem() {
        return item;
    }

    @Override
    public final void refresh() {
        setLoading(loading);
    }
}
