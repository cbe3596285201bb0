/*
 * Gives SectionItem the post card's layout, the same whatever number of cards shares the page, and
 * names body_text as the view that receives the item's body text.
 */
package flipboard.gui.item;

import android.content.Context;

import flipboard.app.AppIds;
import flipboard.app.LayoutRes;
import flipboard.model.FeedItem;

/**
 * Phone card for a post: title, excerpt, image and author.
 */
public final class PostItemView extends SectionItem {

    public PostItemView(Context context, FeedItem item) {
        super(context, item);
    }

    @Override
    protected final int getLayoutId(int count) {
        return LayoutRes.post_item;
    }

    @Override
    protected final int getBodyViewId() {
        return AppIds.body_text;
    }
}
