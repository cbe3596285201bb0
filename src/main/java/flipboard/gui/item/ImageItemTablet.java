/*
 * Shows a feed item as a tile with a thumbnail, author avatar, a title made of the author name and
 * URL, a section icon and a time-plus-activity subtitle. bindItem registers the tile as a listener
 * on the root item, onItemChanged posts a refresh to the main thread, and onDetachedFromWindow
 * removes the listener. When its page becomes inactive the thumbnail is swapped for a copy once,
 * and when the page is active again the item is rebound to it.
 */
package flipboard.gui.item;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import flipboard.app.AppIds;
import flipboard.gui.ActivitySummaryFormatter;
import flipboard.gui.FLImageView;
import flipboard.gui.TextTarget;
import flipboard.gui.ViewStateListener;
import flipboard.model.FeedItem;
import flipboard.model.FeedItemListener;
import flipboard.model.ConfigService;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.util.AndroidUtil;
import flipboard.util.TextUtil;

public class ImageItemTablet extends RelativeLayout implements FeedItemListener, ViewStateListener, ItemCallbacks {
    FeedItem item;
    FLImageView thumbnail;
    FLImageView authorImage;
    FLImageView sectionImage;
    FLImageView badgeImage;
    TextTarget titleView;
    TextTarget timeView;
    /**
     * Original thumbnail layout params and background, saved so a replacement thumbnail keeps the
     * same position and look.
     */
    private ViewGroup.LayoutParams layoutParams;
    /**
     * True while the thumbnail is a replacement made for an inactive page.
     */
    private boolean zoomed;
    private Drawable background;

    public ImageItemTablet(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ((Activity) getContext()).registerForContextMenu(this);
        thumbnail = (FLImageView) findViewById(AppIds.image);

        layoutParams = thumbnail.getLayoutParams();
        background = thumbnail.getBackground();
        authorImage = (FLImageView) findViewById(AppIds.author_image);
        titleView = (TextTarget) findViewById(AppIds.title);
        sectionImage = (FLImageView) findViewById(AppIds.section_image);
        timeView = (TextTarget) findViewById(AppIds.time);
        badgeImage = (FLImageView) findViewById(AppIds.badge_image);
    }

    @Override
    public final void bindItem(Section section, FeedItem item) {

        this.item = item;

        // Listens on the root item, so changes to the item it wraps also refresh this tile.
        item.getRootItem().addListener(this);
        setTag(item);

        if (thumbnail != null) {
            thumbnail.setImageItem(item);

        }

        FeedItem rootItem = item.getRootItem();
        if (rootItem.authorImageUrl != null) {
            authorImage.setImageUrl(rootItem.authorImageUrl);
        }

        // The title joins the author name and URL with a middle dot, so author "A" and URL "u"
        // give "A · u". With no author only the URL is shown, and with no URL only the author
        // name.
        String titleText = rootItem.authorDisplayName;

        String url = item.getResolvedUrl();
        if (url != null && url.length() > 0) {
            titleText = titleText != null ? titleText + " " + "·" + " " + url : url;
        }
        titleView.setText(titleText);

        // The section icon comes from the config of the item's social service, when the item has
        // one.
        if (item.socialKey != null) {
            ConfigService magLink = FlipboardManager.instance.getConfigService(item.socialKey);
            if (magLink != null && magLink.iconUrl != null) {
                sectionImage.setImageUrl(magLink.iconUrl);
            }
        }

        updateSubtitle();
    }

    @Override
    public final FeedItem getItem() {
        return item;
    }

    final void updateSubtitle() {
        // dateCreated is in seconds and is scaled to milliseconds; a non-empty activity summary is
        // added after a middle dot.
        String timeText = TextUtil.formatRelativeTime(getContext(), item.dateCreated * 1000L).toString();
        String fromSubtitleText = ActivitySummaryFormatter.getActivitySummary(getContext(), item.getRootItem());
        String subtitleText = timeText;
        if (fromSubtitleText != null && fromSubtitleText.length() > 0) {
            subtitleText += " " + "·" + " " + fromSubtitleText;
        }

        timeView.setText(subtitleText);
    }

    @Override
    public final void onItemChanged(FeedItem item) {
        // The refresh is posted to the main thread so that view updates happen there.
        FlipboardManager.instance.postToMain(new ItemRefresher(this));
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (item != null) {
            item.getRootItem().removeListener(this);
        }
    }

    @Override
    public final void onStateChanged(boolean currentPage, int offset) {
        FlipboardManager.instance.assertUiThread();
        if (AndroidUtil.isPageActive(currentPage, offset)) {
            if (this.zoomed) {
                this.zoomed = false;
                thumbnail.setImageItem(item);
            }
        } else {
            if (!this.zoomed) {
                this.zoomed = true;
                removeView(thumbnail);

                FLImageView zoomed = new FLImageView(getContext(), thumbnail);
                zoomed.setBackgroundDrawable(background);
                thumbnail = zoomed;

                addView(thumbnail, 0, layoutParams);

            }
        }
    }

    @Override
    public final String getUrl() {
        // Returns a fixed label rather than the item's URL.
        return "Image item";
    }

    @Override
    public final void refresh() {
    }
}
