/*
 * Shows a video item in a tablet cell: a thumbnail, an author-and-URL line, an avatar taken from
 * the item's service config and a relative time. The main image loads lazily through
 * onStateChanged: when the view becomes visible it loads once, and when it leaves view the image
 * view is swapped for a new FLImageView built from the old one, with needsLoad recording which
 * state holds. onFinishInflate keeps the original layout params and background so each replacement
 * is added with the same ones.
 */
package flipboard.gui.item;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import flipboard.gui.FLImageView;
import flipboard.gui.TextTarget;
import flipboard.gui.ViewStateListener;
import flipboard.model.FeedItem;
import flipboard.model.ConfigService;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.util.AndroidUtil;
import flipboard.util.TextUtil;
import flipboard.app.AppIds;
import flipboard.app.LayoutRes;

public class VideoItemTablet extends RelativeLayout implements ViewStateListener, ItemCallbacks {

    public static final int layoutId = LayoutRes.video_item_tablet;
    TextTarget timeView;
    TextTarget titleView;
    FeedItem item;
    FLImageView imageView;
    FLImageView avatarView;
    FLImageView thumbnailView;

    /**
     * Saved from the inflated image view so each replacement view is laid out the same way.
     */
    private ViewGroup.LayoutParams imageLayoutParams;
    private Drawable imageBackground;
    /**
     * True while the main image is not loaded; starts true so the first visible state triggers a
     * load.
     */
    private boolean needsLoad = true;

    public VideoItemTablet(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClipToPadding(false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ((Activity)getContext()).registerForContextMenu(this);
        imageView = (FLImageView) findViewById(AppIds.image);
        imageLayoutParams = imageView.getLayoutParams();
        imageBackground = imageView.getBackground();
        thumbnailView = (FLImageView)findViewById(AppIds.thumbnail);
        titleView = (TextTarget) findViewById(AppIds.description);
        avatarView = (FLImageView) findViewById(AppIds.avatar);
        timeView = (TextTarget) findViewById(AppIds.time);
    }

    @Override
    public final void bindItem(Section section, FeedItem item) {
        this.item = item;
        setTag(item);

        FeedItem rootItem = item.getRootItem();

        // The thumbnail is set only when the root item has an image; otherwise it keeps whatever
        // it showed before.
        if (rootItem.image != null) {
            thumbnailView.setImageItem(rootItem.image);
        }

        String authorName = rootItem.authorName;
        String title = item.getResolvedUrl();
        // The line reads author, a bullet, then the resolved URL.
        titleView.setText(authorName + " \u2022 " + title);

        if (item.socialKey != null) {
            ConfigService socialSection = FlipboardManager.instance.getConfigService(item.socialKey);
            // The avatar is set only when a config service exists for the social key and has an
            // image.
            if (socialSection != null && socialSection.image != null) {
                avatarView.setImageUrl(socialSection.image);
            }
        }
        // dateCreated is in seconds; multiplying by 1000L makes it milliseconds in long
        // arithmetic, so large second counts do not overflow int.
        String humanTime = TextUtil.formatTime(getContext(), item.dateCreated * 1000L)
                .toString();
        timeView.setText(humanTime);
    }

    @Override
    public final FeedItem getItem() {
        return item;
    }

    @Override
    public final String getUrl() {
        // Returns a fixed label rather than the item's URL.
        return "Video item";
    }

    @Override
    public final void onStateChanged(boolean isViewInUse, int maxVisiblePixels) {
        // Views are added and removed below, which must happen on the UI thread.
        FlipboardManager.assertUiThread();

        if(AndroidUtil.isViewVisible(isViewInUse, maxVisiblePixels)) {
            // needsLoad ensures a visible view loads the image once, not on every state change.
            if (needsLoad) {
                needsLoad = false;
                imageView.setImageItem(item);
            }

        } else {
            if (!needsLoad) {
                needsLoad = true;
                removeView(imageView);
                // The replacement is built from the old image view and added at index 0, so it
                // draws beneath the other children.
                imageView = new FLImageView(getContext(), imageView);
                imageView.setBackgroundDrawable(imageBackground);
                addView(imageView, 0, imageLayoutParams);
            }

        }
    }

    @Override
    public final void refresh() {
    }
}
