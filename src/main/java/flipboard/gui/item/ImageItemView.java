/*
 * Phone card for an image item. The shared card setup inflates image_item, then the image is set
 * to fill the card, and the caption view's id is given as the body view.
 */
package flipboard.gui.item;

import android.content.Context;

import flipboard.app.AppIds;
import flipboard.app.LayoutRes;
import flipboard.gui.FLImageView;
import flipboard.gui.ScaleMode;
import flipboard.model.FeedItem;

/**
 * Phone card for an image: the picture filling the card, its caption and who posted it.
 */
public final class ImageItemView extends SectionItem {

    public ImageItemView(Context context, FeedItem item) {
        super(context, item);
    }

    @Override
    protected final int getLayoutId(int count) {
        return LayoutRes.image_item;
    }

    @Override
    protected final void initViews(int width, int height) {
        super.initViews(width, height);
        FLImageView image = (FLImageView) findViewById(AppIds.image);
        // The image view is looked up after super.initViews, and its scale mode changes only when
        // the layout has one.
        if (image != null) {
            image.setScaleType(ScaleMode.FILL);
        }
    }

    @Override
    protected final int getBodyViewId() {
        return AppIds.caption;
    }
}
