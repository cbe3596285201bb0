/*
 * Shows one ad as a full image and turns a finished tap inside the ad's hotspot rectangle into
 * navigation to the ad's click URL. The constructor sets up a translucent red paint and fetches
 * the shared ad manager. initViews loads the ad image centred on its middle and, when hit-rect
 * display is on, paints the hotspot over it. onTouchEvent tracks a press from down to up, reports
 * the interaction, then chooses a handler by URL scheme, and always passes the event on to the
 * superclass.
 */
package flipboard.gui.item;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.PointF;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;

import flipboard.gui.FLImageView;
import flipboard.model.FeedItem;
import flipboard.service.AdManager;
import flipboard.service.AdSlotImages;
import flipboard.service.FlipboardManager;
import flipboard.service.FlipboardUrlHandler;
import flipboard.util.AndroidUtil;
import flipboard.app.AppIds;
import flipboard.app.DrawableRes;
import flipboard.app.LayoutRes;

public final class AdItemView extends SectionItem {
    /**
     * Paint for drawing item.adBounds over the image; alpha 100 of 255 keeps the ad visible
     * beneath the red overlay.
     */
    final Paint hotspotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    FLImageView imageView;
    AdManager usageTracker;
    AdSlotImages clickSource;
    /**
     * Set on ACTION_DOWN and cleared on up or cancel, so a click fires only for a gesture that
     * began with a down event on this view.
     */
    boolean pressed;

    public AdItemView(Context context, FeedItem item, AdSlotImages clickSource) {
        super(context, item);
        // Clears the will-not-draw flag so this view's own draw pass runs.
        setWillNotDraw(false);
        hotspotPaint.setColor(0xFFFF0000);
        // setColor set full alpha, so alpha must be applied after it to take effect.
        hotspotPaint.setAlpha(100);
        hotspotPaint.setStrokeWidth(2);
        hotspotPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        this.clickSource = clickSource;
        this.usageTracker = FlipboardManager.instance.getAds();
    }

    @Override
    protected final boolean isInteractive() {
        return true;
    }

    @Override
    protected final View getPlayView() {
        return null;
    }

    @Override
    public final boolean isSelectable() {
        return true;
    }

    @Override
    public final boolean isExpandable() {
        return true;
    }

    @Override
    public final boolean isSwipeEnabled() {
        return true;
    }

    @Override
    public final boolean isHeaderHidden() {
        return false;
    }

    @Override
    protected final int getLayoutId(int type) {
        return LayoutRes.ad_item;
    }

    @Override
    public final void initViews(int width, int height) {
        super.initViews(width, height);
        imageView = (FLImageView)findViewById(AppIds.image);
        imageView.setForeground(getResources().getDrawable(DrawableRes.image_foreground));
        imageView.setImageUrlWithFocus(item.adAsset, new PointF(.5F, .5F));
        // The hotspot overlay is drawn only when hit-rect display is enabled and the item has
        // bounds.
        if (AdManager.shouldShowHitRects() && item.adBounds != null) {
            imageView.drawImage(item.adBounds, hotspotPaint);
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            pressed = true;
            break;
        case MotionEvent.ACTION_UP:
            if (pressed) {
                // The hit test uses view-local touch coordinates, so adBounds must be in this
                // view's coordinate space; with no bounds a tap reaches only the superclass.
                boolean usedHotspot = item.adBounds != null && item.adBounds.contains(event.getX(), event.getY());
                if (usedHotspot) {
                    final String clickUrl = item.clickUrl;
                    // Reporting comes before navigation and is skipped when either the tracker or
                    // the click source is null.
                    if (usageTracker != null && clickSource != null) usageTracker.didInteractWithAd(clickSource, clickUrl);
                    // A market: URL goes to an ACTION_VIEW intent; a flipboard: URL goes to
                    // FlipboardUrlHandler and falls back to AndroidUtil.openUrl when that returns
                    // false; any other scheme, such as https:, goes straight to openUrl.
                    if (clickUrl.startsWith("market:")) {
                        final Intent targetActivityIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(clickUrl));
                        getContext().startActivity(targetActivityIntent);
                    } else if (! clickUrl.startsWith("flipboard:") || ! FlipboardUrlHandler.handleUrl(getContext(), Uri.parse(clickUrl)))
                        AndroidUtil.openUrl(getContext(), item.clickUrl);
                }
                pressed = false;
            }
            break;
        case MotionEvent.ACTION_CANCEL:
            if(pressed) pressed = false;
            break;
        default:
            break;
        }
        // Every action, including a consumed tap, reaches the superclass so its touch handling
        // still runs.
        return super.onTouchEvent(event);
    }
}
