/*
 * Shows a remote image in a frame, with a ScaledImageView child that holds the placeholder or
 * bitmap, plus a busy indicator and a retry button drawn over it. Callers give a url, a url with a
 * focus point, or a FeedItem. loadImage keeps only http urls, drops the old request and observer,
 * and starts a fetch watched by an ImageLoadListener that is given this view. Results arrive
 * through showBitmap and showLoading, which only set flags and post LayoutTask, UpdateTask and
 * ImageLayoutTask work to the main thread; there updateBusyIndicator and updateButton build the
 * overlays on first need. Attach, detach and onStateChanged set the request priority from the
 * view's window position, and most state-changing methods hold the view's monitor.
 */
package flipboard.gui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import flipboard.activities.FlipboardActivity;
import flipboard.app.DrawableRes;
import flipboard.app.StringIds;
import flipboard.app.StyleableIds;
import flipboard.io.Connectivity;
import flipboard.io.FetchManager;
import flipboard.io.FetchState;
import flipboard.io.ImageError;
import flipboard.io.ImageObserver;
import flipboard.io.ImageRequest;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.util.Log;

/**
 * A view that shows a placeholder image while loading the desired image.
 */
public class FLImageView extends FrameLayout implements ViewStateListener {

    public static Log log = Log.getLog("image");

    /**
     * Checked once when the class loads; below Honeycomb the crop-to-fill attribute is ignored and
     * stays false.
     */
    static final boolean isHoneycombOrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;

    /**
     * The URL of the desired image.
     */
    private String imageUrl;

    /**
     * The FeedItem that the image is from. Can be null.
     */
    private FeedItem imageItem;

    /**
     * Focus point describing the "center" of the desired image, and how to fit it into an image frame.
     */
    PointF focusPoint;

    /**
     * The request to download the desired image, while showing the placeholder.
     */
    ImageRequest imageRequest;

    /**
     * Observer of the {@link #imageRequest}.
     */
    ImageObserver imageObserver;

    /**
     * Child view that draws the placeholder or bitmap; its windowPosition also decides
     * busy-indicator updates and request priority.
     */
    ScaledImageView imageLayer;

    private ImageStateListener listener;
    private FLBusyView busyView;
    private FLImageButton button;
    private FrameLayout busyContainer;
    private FrameLayout buttonContainer;
    /**
     * Desired overlay states, written by showLoading from any caller and read by the main-thread
     * update methods that show or hide the overlays.
     */
    private boolean busyRequested;
    private boolean buttonVisible;
    /** The last posted busy and button updates; cleared when they run or are cancelled. */
    LayoutTask pendingLayout;
    UpdateTask pendingButtonUpdate;

    /**
     * When true, onLayout puts the busy indicator in the bottom-right corner instead of the
     * centre; resetAlignment clears it.
     */
    private boolean alignBottomRight;

    private boolean cropToFill;
    boolean loaded;
    /**
     * Set by a retry tap while connected: it hides the retry button, lets an onscreen request on a
     * metered network take priority 100, and makes showOfflineMessage toast once; onBitmapLoaded
     * and showOfflineMessage clear it.
     */
    private boolean offline;

    public FLImageView(Context context) {
        this(context, (AttributeSet) null);
    }

    public FLImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        imageLayer = new ScaledImageView(context, this);
        // Attribute index 0 is the placeholder drawable, 1 recycle-on-detach, 2 crop-to-fill, 3
        // the scale type string.
        final TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.sizeAttrs);
        imageLayer.setPlaceholder(a.getDrawable(0));
        imageLayer.setRecycleOnDetach(a.getBoolean(1, false));
        cropToFill = isHoneycombOrLater ? a.getBoolean(2, false) : false;
        imageLayer.setAnimateIn(cropToFill);
        String scaleType = a.getString(3);
        a.recycle();
        // Only "fit" and "fill" change the scale mode; any other value, or none, keeps the image
        // layer's default.
        if (scaleType != null) {
            if (scaleType.equals("fit")) {
                imageLayer.setScaleMode(ScaleMode.FIT);
            } else if (scaleType.equals("fill")) {
                imageLayer.setScaleMode(ScaleMode.FILL);
            }
        }
        // The image layer is the first child, so overlays added later draw above it.
        addView(imageLayer);
    }

    /**
     * copy constructor
     */
    public FLImageView(Context c, FLImageView other) {
        // Only display settings are copied; the new view has no url, item, request or overlays, so
        // it starts empty.
        super(c);
        imageLayer = new ScaledImageView(c, this);
        imageLayer.setPlaceholder(other.imageLayer.getPlaceholder());
        imageLayer.setRecycleOnDetach(other.imageLayer.recycleOnDetach);
        imageLayer.setAnimateIn(other.cropToFill);
        cropToFill = other.cropToFill;
        imageLayer.setScaleMode(other.imageLayer.getScaleMode());
        imageLayer.setAnimateOnLoad(other.imageLayer.isAnimateOnLoad());
        this.setId(other.getId());
        addView(imageLayer);
    }

    public final void resetAlignment() {
        alignBottomRight = false;
    }

    /**
     * The item's declared size is used only when both sides are positive; otherwise null, meaning
     * no known size.
     */
    private synchronized Point getImageSize() {
        if (imageItem != null && imageItem.width > 0 && imageItem.height > 0) {
            return new Point(imageItem.width, imageItem.height);
        }
        return null;
    }

    /**
     * Width over height of the item, e.g. 800x400 gives 2.0; without an item or with a side of
     * zero or less it falls back to 1.0.
     */
    public final synchronized float getAspectRatio() {
        if (imageItem != null && imageItem.width > 0 && imageItem.height > 0) {
            return ((float) imageItem.width) / imageItem.height;
        }
        return 1.0f;
    }

    public final void setListener(ImageStateListener listener) {
        this.listener = listener;
    }
    /**
     * resets properties of this view and clears image state.
     */
    public final synchronized void reset() {
        // The observer is removed through imageRequest before the request is released, and both
        // are nulled so a later load starts fresh.
        if (imageObserver != null) {
            imageRequest.removeObserver(imageObserver);
            imageObserver = null;
        }

        if (imageRequest != null) {
            imageRequest.release();
            imageRequest = null;
        }

        // With imageUrl null, the next loadImage with any non-null url counts as a change and
        // fetches again.
        imageUrl = null;
        imageItem = null;
        focusPoint = null;

        imageLayer.clear();
    }

    /**
     * loads image from url
     */
    public final void setImageUrl(String url) {
        loadImage(url, null, null);
    }

    /**
     * sets image url and focus point
     */
    public final void setImageUrlWithFocus(String url, PointF focusPoint) {
        loadImage(url, null, focusPoint);
    }

    /**
     * sets the image item. FLImageView uses the measured view width, when known, to pick an image url for the item.
     */
    public void setImageItem(final FeedItem newItem) {
        // A null item clears the image through loadImage with a null url.
        if (newItem == null) {
            loadImage(null, null, null);
        } else {
            String url = null;
            // Before the first measure the width is 0, so the item's localized text is used
            // instead of the width-based getBestText choice.
            if (getMeasuredWidth() > 0) {
                url = newItem.getBestText(getMeasuredWidth());
            }
            else {
                url = newItem.getLocalizedText();
            }
            // No url for the item also clears whatever was shown.
            if (url == null) {
                loadImage(null, null, null);
            } else {
                PointF focus = newItem.getFocusPoint();

                loadImage(url, newItem, focus);
            }
        }
    }
    public final void setScaleType(ScaleMode scaleMode) {
        this.imageLayer.setScaleMode(scaleMode);
    }

    public final ScaleMode getScaleType() {
        return this.imageLayer.getScaleMode();
    }

    /**
     * true to animate the image after loading
     */
    public final void setAnimated(boolean animated) {
        imageLayer.setAnimateOnLoad(animated);
    }
    /**
     * sets the image from a resource id
     */
    public final void setResourceId(final int resourceId) {
        imageLayer.setImageResource(resourceId);
    }

    public final void setBitmap(final Bitmap bitmap) {
        imageLayer.setImageBitmap(bitmap);
    }

    public final Drawable getDrawable() {
        return imageLayer.getPlaceholder();
    }

    public final void showPlaceholder() {
        imageLayer.setRecycleOnDetach(true);
    }

    public final void cancelLoad() {
        imageLayer.disableScaling();
    }

    public final RectF getBounds() {
        return imageLayer.getCropRect();
    }

    public final void setImageMatrix(Matrix imageMatrix) {
        imageLayer.setTransform(imageMatrix);
    }

    /**
     * Keeps the image layer's animate-in flag equal to cropToFill, as both constructors do.
     */
    public final void setCropToFill(boolean cropToFill) {
        this.cropToFill = cropToFill;
        imageLayer.setAnimateIn(cropToFill);
    }

    public final void drawImage(RectF rect, Paint paint) {
        imageLayer.setBorder(rect, paint);
    }

    //========================= end ImageView interface =====================================================================

    /**
     * Load the given url as the desired image.
     */
    private synchronized void loadImage(String newImageUrl, FeedItem newImageItem, PointF newFocusPoint) {
        // only network urls are supported
        if (newImageUrl != null && !newImageUrl.startsWith("http")) {
            // Any other scheme counts as no url and clears the view below; "https" still passes,
            // since it starts with "http".
            newImageUrl = null;
        }

        // Null-safe comparison: the same url again, even with a different item or focus point,
        // changes nothing and keeps the running request; null after null is skipped as well.
        if (imageUrl == null ? newImageUrl != null : !imageUrl.equals(newImageUrl)) {
            imageUrl = newImageUrl;
            imageItem = newImageItem;
            focusPoint = newFocusPoint;

            // The old request is detached and released before a new one starts, so this view stops
            // watching the old url first.
            if (imageObserver != null) {
                imageRequest.removeObserver(imageObserver);
                imageObserver = null;
            }
            if (imageRequest != null) {
                imageRequest.release();
                imageRequest = null;
            }
            if (newImageUrl == null) {
                imageLayer.clear();
            } else {
                // The item's size, possibly null, is given to the image layer before the fetch
                // starts.
                imageLayer.setImageSize(getImageSize());
                imageRequest = FetchManager.instance.fetch(newImageUrl);
                imageObserver = new ImageLoadListener(this);
                // The observer is added only after imageRequest and imageObserver are both set, so
                // the fields already describe the new request.
                imageRequest.addObserver(imageObserver);
            }
        }
    }

    /**
     * Given the view ordering depth on the window, determine the priority to request the image with.
     */
    private int computeQuality(int windowPosition) {
        // Priority: 1 when detached (MIN_VALUE), 2 on a metered network unless a retry asks for
        // 100 onscreen, else 100 minus the position, or 90 plus twice a negative position, never
        // below 10. Examples: 0 gives 100, 30 gives 70, 95 gives 10, -5 gives 80, -50 gives 10.
        if (windowPosition == Integer.MIN_VALUE) {
            // not attached
            return 1;
        }

        if (Connectivity.instance.isMetered()) {
            if (offline && windowPosition == 0) {
                return 100;
            }
            return 2;
        }

        if (windowPosition < 0) {
            // if the image is offscreen, show a smaller size
            return Math.max(10, 90 + windowPosition * 2);
        }
        return Math.max(10, 100 - windowPosition);
    }

    /**
     * Called when the image request reports its result.
     * @param ticket The object that represents the loaded image.
     * @param imageUrl The URL of the image
     */
    synchronized void showBitmap(ImageError ticket, String imageUrl, boolean isFromNetwork) {
        // The size stays null unless a result arrived for an item, so plain-url loads pass no size
        // to the layout task.
        Point imageSize = null;

        if (ticket != null && imageItem != null) {
            imageSize = getImageSize();

            // A malformed or missing hint keeps the focus point as it was.
            PointF focus = imageItem.getFocusPoint();
            if (focus != null) {
                focusPoint = focus;
            }
        }
        // Applying the result to the image layer is handed to the main thread rather than done
        // here.
        FlipboardManager.instance.runOnMainThread(new ImageLayoutTask(this, ticket, imageSize));
        // A finished load clears the busy request; isFromNetwork decides whether the retry button
        // should show.
        showLoading(imageUrl, false, isFromNetwork);
    }

    synchronized void showLoading(String imageUrl, boolean busy, boolean isFromNetwork) {
        // Only a change of the busy flag posts work, and only for an onscreen view (position 0);
        // other views pick up the flag later through onStateChanged or an onscreen attach.
        if (busyRequested != busy) {
            busyRequested = busy;
            if (imageLayer.windowPosition == 0) {
                pendingLayout = new LayoutTask(this);
                FlipboardManager.instance.postToMain(pendingLayout);
            }
        }

        // A button change is posted whatever the view's position.
        if (buttonVisible !=isFromNetwork) {
            buttonVisible = isFromNetwork;
            pendingButtonUpdate = new UpdateTask(this);
            FlipboardManager.instance.postToMain(pendingButtonUpdate);
        }
    }

    /**
     * A posted busy-indicator update that has not run yet is dropped (its LayoutTask does nothing).
     */
    final synchronized void cancelLayout() {
        pendingLayout = null;
    }

    /**
     * A posted retry-button update that has not run yet is dropped (its UpdateTask does nothing).
     */
    final synchronized void cancelButtonUpdate() {
        pendingButtonUpdate = null;
    }

    /**
     * Main Thread
     */
    final synchronized void updateBusyIndicator() {
        // Must run on the main thread because it adds child views; the overlay is built on first
        // need and afterwards only switched between VISIBLE and INVISIBLE.
        FlipboardManager.assertUiThread();

        if (busyRequested && imageLayer.windowPosition == 0) {
            if (busyView == null) {
                busyContainer = new FrameLayout(getContext());
                busyView = new FLBusyView(getContext());
                busyContainer.addView(busyView);
                // Added after the image layer so it draws on top; onMeasure and onLayout size and
                // place it from now on.
                addView(busyContainer);
            }
            else if (busyView.getVisibility() != View.VISIBLE) {
                busyView.setVisibility(View.VISIBLE);
            }
        }
        else {
            if (busyView != null && busyView.getVisibility() == View.VISIBLE) {
                // INVISIBLE rather than GONE keeps the overlay in the hierarchy for reuse.
                busyView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Main Thread
     */
    final synchronized void updateButton() {
        FlipboardManager.assertUiThread();

        // The button stays hidden while offline is set, so it disappears after a retry until a
        // loaded image clears the flag.
        if (buttonVisible && !offline) {
            if (button == null) {
                buttonContainer = new FrameLayout(getContext());
                button = new FLImageButton(getContext());
                button.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // Background 0 removes the button's default background, so only the retry image
                // shows.
                button.setBackgroundResource(0);
                button.setImageResource(DrawableRes.retryButton);
                // Not focusable, so key focus does not land on the overlay.
                button.setFocusable(false);
                buttonContainer.addView(button);
                addView(buttonContainer);
                button.setOnClickListener(new RetryClickListener(this));
            }
            else if (button.getVisibility() != View.VISIBLE) {
                button.setVisibility(View.VISIBLE);
            }
        }
        else {
            if (button != null && button.getVisibility() == View.VISIBLE) {
                button.setVisibility(View.INVISIBLE);
            }
        }
    }

    final synchronized void onRetryClicked() {
        // Without a connection only a no-connection toast appears. With one, offline is set, which
        // hides the button on the next updateButton and lets an onscreen request on a metered
        // network rise to priority 100.
        if (!Connectivity.instance.isConnected()) {
            MessageToast.showMessage((FlipboardActivity) getContext(),
                    getContext().getString(StringIds.noConnection));
        }
        else {
            offline = true;
            if (imageObserver != null) {
                imageObserver.setPriority(computeQuality(imageLayer.windowPosition));
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = View.MeasureSpec.getSize(widthMeasureSpec);
        int height = View.MeasureSpec.getSize(heightMeasureSpec);
        if (busyContainer != null) {
            // Overlay sizes follow the size offered by the parent: the busy container is 30px
            // square when both sides exceed 75, else 15.
            int dim = width > 75 && height > 75 ? 30 : 15;
            busyContainer.measure(MeasureSpec.makeMeasureSpec(dim, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(dim, MeasureSpec.EXACTLY));
        }
        if (buttonContainer != null) {
            // The button side is 33sp in pixels and doubles when both sides exceed five times
            // that; e.g. at a density scale of 2, dim is 66, a 400x400 offer exceeds 330, so the
            // button is 132px square.
            int dim = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 33, getContext().getResources().getDisplayMetrics());
            if (width > dim * 5 && height > dim * 5) {
                dim *= 2;
            }
            buttonContainer.measure(MeasureSpec.makeMeasureSpec(dim, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(dim, MeasureSpec.EXACTLY));
        }

        // The view takes exactly the image layer's measured size, so the overlays never change it.
        imageLayer.measure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(imageLayer.getMeasuredWidth(), imageLayer.getMeasuredHeight());
    }

    @Override
    public void addView(View child) {
        super.addView(child);
    }

    @Override
    public void addView(View child, int index) {
        super.addView(child, index);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        // The image layer fills the view; the overlays are then placed over it from their measured
        // sizes.
        imageLayer.layout(0, 0, width, height);

        if (busyView != null) {
            int d = busyContainer.getMeasuredWidth();

            if (alignBottomRight) {
                // Bottom-right with a 10px margin: a 200x100 view with d = 30 puts the box at
                // (160, 60).
                left = width - (d + 10);
                top = height - (d + 10);
                busyContainer.layout(left, top, left + d, top + d);
            } else {
                // Centred: a 200x100 view with d = 30 puts the box at (85, 35).
                left = width / 2 - d / 2;
                top = height / 2 - d / 2;
                busyContainer.layout(left, top, left + d, top + d);
            }
        }
        if (button != null) {
            int d = buttonContainer.getMeasuredWidth();
            left = width / 2 - d / 2;
            top = height / 2 - d / 2;
            buttonContainer.layout(left, top, left + d, top + d);
            // When the button is larger than the view in either direction, its image is removed so
            // nothing is drawn past the edges.
            if (d > width || d > height) {
                button.setImageResource(0);
            }
        }
    }

    /**
     * The listener hears first, then offline is cleared so showOfflineMessage stays silent for
     * this load.
     */
    protected void onBitmapLoaded(ImageError ticket) {
        if (listener != null) {
            listener.onBitmapLoaded(ticket);
        }
        // A loaded image ends the retry state, so no offline message follows.
        offline = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!imageLayer.isBitmapReady()) {
            super.onDraw(canvas);
        }
    }

    /**
     * Toasts at most once per retry, image-load-failed when still connected and no-connection
     * otherwise, then clears offline; with no retry pending it does nothing.
     */
    protected final void showOfflineMessage() {
        if (offline) {
            if (Connectivity.instance.isConnected()) {
                MessageToast.showMessage((FlipboardActivity) getContext(),
                        getContext().getString(StringIds.imageLoadFailed));
            }
            else {
                MessageToast.showMessage((FlipboardActivity) getContext(),
                        getContext().getString(StringIds.noConnection));
            }
            offline = false;
        }
    }

    protected final void onImageReady(FetchState state) {
        if (listener != null) {
            listener.onLoadStateChanged(state);
        }
    }

    @Override
    protected synchronized void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The busy indicator is refreshed only for an onscreen view, matching showLoading.
        if (imageLayer.windowPosition == 0) {
            updateBusyIndicator();
        }
        // A url kept through a detach, which released the request, is loaded again; imageUrl is
        // nulled first because loadImage skips a url equal to the current one.
        if (imageRequest == null && imageUrl != null) {
            String url = imageUrl;
            imageUrl = null;
            loadImage(url, imageItem, focusPoint);
        }
        if (imageObserver != null) {
            // The request priority is reset from the current window position through
            // computeQuality.
            imageObserver.setPriority(computeQuality(imageLayer.windowPosition));
        }
        // The retry button is refreshed from buttonVisible and offline on every attach.
        updateButton();
    }

    @Override
    protected synchronized void onDetachedFromWindow() {
        // The request is dropped but imageUrl, imageItem and focusPoint are kept, so the next
        // attach can start the same load again.
        if (imageObserver != null) {
            imageRequest.removeObserver(imageObserver);
            imageObserver = null;
        }

        if (imageRequest != null) {
            imageRequest.release();
            imageRequest = null;
        }
        super.onDetachedFromWindow();
    }

    /**
     * Implement {@link ViewStateListener}. Updates the priority of the pending request from the view's
     * distance to the visible area.
     * @param seen true if the view is near the visible area
     * @param distance 0 means onscreen.
     */
    @Override
    public final synchronized void onStateChanged(boolean seen, int distance) {
        if (imageObserver != null) {
            // Views not near the visible area get a fixed priority of 5; near ones use
            // computeQuality, e.g. distance 3 on an unmetered network gives 97.
            imageObserver.setPriority(seen ? computeQuality(distance) : 5);
        }
        imageLayer.onStateChanged(seen, distance);
        // Called directly rather than posted, so this callback must arrive on the main thread,
        // where updateBusyIndicator asserts.
        updateBusyIndicator();
    }

    /**
     * Return the url of the loaded image if there is one, else a description of the pending request,
     * else the url of the desired image
     */
    @Override
    public final String getUrl() {
        String url = imageLayer.getUrl();
        if (url == null) {
            if (imageRequest != null) {
                // While loading, a debug string of url, status and ",observer" when an observer is
                // attached; with no request and no loaded image, the desired url, or null if there
                // is none.
                url = imageRequest.getUrl() + "," + imageRequest.getStatus() + (imageObserver == null ? "" : ",observer");
            }
            else if (imageUrl != null) {
                url = imageUrl;
            }
        }
        return url;
    }
}
