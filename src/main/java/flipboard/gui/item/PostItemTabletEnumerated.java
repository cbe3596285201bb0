/*
 * Binds a FeedItem to a numbered tablet row: onFinishInflate finds the title, body and number
 * targets, and bindItem writes the item's resolved URL into the title, its source hash into the
 * body, and the stored number into the number view. setNumber has to be called before bindItem for
 * the number to show; otherwise it reads 0.
 */
package flipboard.gui.item;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import flipboard.app.AppIds;
import flipboard.gui.TextTarget;
import flipboard.model.FeedItem;
import flipboard.service.Section;

public class PostItemTabletEnumerated extends RelativeLayout implements ItemCallbacks {
    FeedItem item;
    TextTarget titleView;
    TextTarget bodyView;
    TextTarget numberView;
    private int number;

    public PostItemTabletEnumerated(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ((Activity) getContext()).registerForContextMenu(PostItemTabletEnumerated.this);

        titleView = (TextTarget)findViewById(AppIds.title);
        bodyView = (TextTarget)findViewById(AppIds.attribution);
        numberView = (TextTarget)findViewById(AppIds.number);
    }

    @Override
    public final void bindItem(Section section, FeedItem item) {
        this.item = item;
        setTag(item);
        String title = item.getResolvedUrl();
        titleView.setText(title);
        bodyView.setText(item.getSourceHash());
        numberView.setText(String.valueOf(number));
    }

    /**
     * Only stores the position; nothing is redrawn until the next bindItem.
     */
    public final void setNumber(int position) {
        number = position;
    }

    @Override
    public final FeedItem getItem() {
        return item;
    }

    @Override
    public final void refresh() {
    }
}
