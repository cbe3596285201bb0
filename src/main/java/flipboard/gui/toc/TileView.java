/*
 * Base tile for a table-of-contents page: an image with a shadow inside it, optional top text,
 * bottom text and an overlay on top. The constructor builds the views through the overridable
 * initViews, sets the section title, and binds the page's cover item through bindItem.
 * updateContent loads the image only for tiles near the current position and otherwise fills in
 * text and backgrounds. onStateChanged swaps the image view for a fresh one when the tile leaves
 * that range. Image callbacks come back here: a loaded bitmap makes the page rebind the tile, and
 * a failed load posts an ImageFailedTask.
 */
package flipboard.gui.toc;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import flipboard.app.AnimRes2;
import flipboard.app.ColorRes;
import flipboard.app.DrawableRes;
import flipboard.app.IntegerRes;
import flipboard.app.StringIds;
import flipboard.gui.FLImageView;
import flipboard.gui.FLStaticTextView;
import flipboard.gui.ImageStateListener;
import flipboard.gui.ViewStateListener;
import flipboard.io.FetchState;
import flipboard.io.ImageError;
import flipboard.model.FeedItem;
import flipboard.model.ConfigService;
import flipboard.service.FlipboardManager;
import flipboard.util.AndroidUtil;
import flipboard.util.TextUtil;

public class TileView extends ViewGroup implements ImageStateListener, ViewStateListener {
    /**
     * Shared by every tile, so background colors rotate across tiles in creation order.
     */
    private static int nextColorIndex;

    public static final int[] colorResIds = {DrawableRes.tileBackground1, DrawableRes.tileBackground2, DrawableRes.tileBackground3, DrawableRes.tileBackground4, DrawableRes.tileBackground5};

    private static final int[] placeholderResIds = {ColorRes.placeholderColor1, ColorRes.placeholderColor2, ColorRes.placeholderColor3};

    protected FLStaticTextView topText;
    protected FLStaticTextView bottomText;
    protected FLImageView imageView;
    protected View shadowView;
    protected View overlayView;
    protected int tileColor;
    SectionTile page;
    FeedItem item;
    protected int colorIndex;
    protected int placeholderResId;
    protected boolean compact;
    private boolean hidden = true;
    private boolean visible;
    private int position;
    public boolean drawn;

    /**
     * The finally block advances the counter after the old value is chosen as the result: at 4
     * with five colors it returns 4 and wraps the counter to 0.
     */
    private static int nextColorIndex() {
        try {
            return nextColorIndex;
        } finally {
            nextColorIndex++;
            if (nextColorIndex >= colorResIds.length) {
                nextColorIndex = 0;
            }
        }
    }

    TileView(final SectionTile page, int colorIndex, int placeholderResId) {
        this(page, colorIndex, placeholderResId, true);
    }

    /**
     * reusable is kept in compact, which picks the shadow drawable and where onLayout puts the
     * shadow.
     */
    TileView(final SectionTile page, int colorIndex, int placeholderResId, boolean reusable) {
        super(page.getContext());
        this.colorIndex = colorIndex;
        // A negative id picks one of the three placeholder colors at random: Math.random() * 3
        // truncates to 0, 1 or 2.
        this.placeholderResId = (placeholderResId < 0) ? placeholderResIds[(int) (Math.random() * placeholderResIds.length)] : placeholderResId;
        this.compact = reusable;
        this.page = page;
        // Without this onDraw would not run and the tile color would never be painted.
        this.setWillNotDraw(false); // onDraw paints the tile color

        // initViews and bindItem run inside this constructor, so subclass overrides run before the
        // subclass constructor body and must not depend on state it would set.
        this.initViews(true);

        if (topText != null) {
            topText.setText(page.section.getTitle());
        }

        this.bindItem();
    }

    /**
     * reusable turns on image animation and turns off crop-to-fill.
     */
    protected void initViews(boolean reusable) {
        Context context = getContext();

        imageView = new FLImageView(getContext());
        imageView.resetAlignment();
        imageView.setAnimated(reusable);
        imageView.setCropToFill(!reusable);
        this.addView(imageView);
        imageView.setListener(this);

        shadowView = new View(context);
        shadowView.setBackgroundResource(compact ? DrawableRes.tileShadowTop : DrawableRes.tileShadowBottom);
        // The shadow is a child of the image view, so it has to be moved across when
        // onStateChanged replaces that view.
        imageView.addView(shadowView);

        // Subclasses can turn the top text off; cover story pages do.
        if (page.showTopText()) {
            topText = new FLStaticTextView(context, null, AnimRes2.tileText);

            if (page.style.titleTypeface != null) {
                topText.setTypeface(page.style.titleTypeface);
            }

            topText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                               ViewGroup.LayoutParams.WRAP_CONTENT));
            // Text size comes from the style's spacing value, in pixels.
            topText.setTextSize(TypedValue.COMPLEX_UNIT_PX, page.style.spacing);
            topText.setTextColor(page.style.dividerColor);
            topText.setMaxLines(2);
            topText.setPadding(AndroidUtil.dpToPx(6, context),
                               AndroidUtil.dpToPx(4, context),
                               AndroidUtil.dpToPx(20, context),
                               AndroidUtil.dpToPx(4, context));
            this.addView(topText);
        }

        bottomText = new FLStaticTextView(context, null, AnimRes2.tileText);

        if (page.style.subtitleTypeface != null) {
            bottomText.setTypeface(page.style.subtitleTypeface);
        }

        bottomText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                              ViewGroup.LayoutParams.WRAP_CONTENT));
        bottomText.setTextSize(TypedValue.COMPLEX_UNIT_PX, page.style.innerPadding);
        bottomText.setMaxLines(getResources().getInteger(IntegerRes.tileTextMaxLines));
        bottomText.setTextColor(page.style.dividerColor);
        bottomText.setPadding(AndroidUtil.dpToPx(6, context),
                              AndroidUtil.dpToPx(4, context),
                              AndroidUtil.dpToPx(20, context),
                              AndroidUtil.dpToPx(4, context));
        this.addView(bottomText);

        overlayView = new View(context);
        overlayView.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        overlayView.setBackgroundResource(DrawableRes.tileOverlay);
        // Added last so it draws above the image and both texts.
        this.addView(overlayView);
    }

    protected void bindItem() {
        // Every tile of a page shows that page's cover item.
        item = page.coverItem;
        updateContent();
    }

    public final int getColorIndex() {
        return colorIndex;
    }

    /**
     * visible and position start as false and 0, and position 0 is in range, so a new tile loads
     * its image at once. A titled item shows the shadow and blank bottom text; otherwise
     * applyContent fills text and background.
     */
    protected final void updateContent() {
        String title = item == null ? null : item.getTitle();
        if (isInVisibleRange(visible, position)) {
            imageView.setImageItem(item);
        }

        if (title != null) {
            if (shadowView != null) {
                shadowView.setVisibility(View.VISIBLE);
            }
            bottomText.setText("");
        } else {
            applyContent();
        }
    }

    /**
     * Handles three cases: a placeholder section takes color and title from its config service, a
     * section with no item shows a placeholder background and status text, and an item gets a
     * rotating color and its resolved URL.
     */
    protected final void applyContent() {
        if (shadowView != null) {
            shadowView.setVisibility(View.GONE);
        }

        if (page.section.isPlaceHolder()) {
            FlipboardManager fm = FlipboardManager.instance;
            ConfigService s = fm.getConfigService(String.valueOf(page.section.getSectionIdAlias()));
            // The config color gets a leading "#" for Color.parseColor; when it is missing, the
            // style's accent color is used instead.
            tileColor = s.color != null ? Color.parseColor("#" + s.color) : page.style.accentColor;
            String text = s.getTitle();
            if (text != null) {
                bottomText.setText(text);
            } else {
                bottomText.setText(getContext().getString(StringIds.untitledSection));
            }
            imageView.setBackgroundResource(0);
        } else {
            if (item == null) {
                imageView.setBackgroundResource(placeholderResId);
                bottomText.setTextColorResource(ColorRes.emptyTileText);
                // While the section is loading or waiting for refresh the text stays blank, so the
                // empty message is not shown too early.
                if (!page.section.isInProgress() && !page.section.isNeedsRefresh()) {
                    if (page.section.getMetaTitle() != null) {
                        bottomText.setText(page.section.getMetaTitle());
                    } else {
                        bottomText.setTextResource(StringIds.emptySection);
                    }
                } else {
                    bottomText.setText("");
                }
            } else {
                // The color is fixed on first use and kept for later binds.
                if (colorIndex < 0) {
                    colorIndex = nextColorIndex();
                }
                imageView.setBackgroundResource(colorResIds[colorIndex]);

                String text = item.getResolvedUrl();

                if (text != null) {
                    TextUtil.checkValid(text);
                    bottomText.setText(text);
                    bottomText.setVisibility(View.VISIBLE);
                } else {
                    bottomText.setVisibility(View.INVISIBLE);
                }

                // Rebinds through the page 100 ms later, on this view's message queue.
                postDelayed(new BindTileTask(this), 100);
            }
        }
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        // Placeholder sections paint their config color; other tiles with a shadow paint the
        // accent color before the children draw.
        boolean skipBase = page.section.isPlaceHolder();
        if (skipBase || shadowView != null) {
            canvas.save();
            try {
                canvas.clipRect(0, 0, getWidth(), getHeight());
                int shadowColor = skipBase ? tileColor : page.style.accentColor;
                canvas.drawColor(shadowColor);
            } finally {
                canvas.restore();
            }
        }
        super.onDraw(canvas);
        // Marks the tile as painted; setVisibility clears it so a later draw sets it again.
        drawn = true;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        drawn = false;
    }

    /**
     * The tile takes exactly the given sizes; the shadow gets half the height and the bottom text
     * gets what the top text leaves. Example: at h = 400 with a 60 px top text, the bottom text
     * may use up to 340 px.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);

        imageView.measure(widthMeasureSpec, heightMeasureSpec);

        if (shadowView != null) {
            shadowView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(h / 2, MeasureSpec.EXACTLY));
        }

        if (topText != null) {
            topText.measure(
                    MeasureSpec.makeMeasureSpec(w, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(h, MeasureSpec.AT_MOST));
        }

        if (bottomText != null) {
            bottomText.measure(
                    MeasureSpec.makeMeasureSpec(w, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(h - (topText != null ? topText.getMeasuredHeight() : 0), MeasureSpec.AT_MOST));
        }

        setMeasuredDimension(w, h);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        imageView.layout(0, 0, r - l, b - t);

        if (shadowView != null) {
            // A compact tile keeps the shadow at the top; otherwise it starts at mid-height, so at
            // height 400 it spans 200 to 400.
            if (compact) {
                shadowView.layout(0, 0, shadowView.getMeasuredWidth(), shadowView.getMeasuredHeight());
            } else {
                int shadowSpread = (b - t) / 2;
                shadowView.layout(0, shadowSpread, shadowView.getMeasuredWidth(),
                                  shadowView.getMeasuredHeight() + shadowSpread);
            }
        }

        if (topText != null) {
            topText.layout(topText.getPaddingLeft(), topText.getPaddingTop(),
                           topText.getMeasuredWidth() + topText.getPaddingLeft(),
                           topText.getMeasuredHeight() + topText.getPaddingTop());
        }

        // ImageTileView lays its bottom text out inside its own content root.
        if (bottomText != null && !(this instanceof ImageTileView)) {
            // Anchored to the bottom edge, less the bottom padding.
            bottomText.layout(bottomText.getPaddingLeft(),
                              (b - t) - bottomText.getPaddingBottom() - bottomText.getMeasuredHeight(),
                              bottomText.getPaddingLeft() + bottomText.getMeasuredWidth(),
                              (b - t) - bottomText.getPaddingBottom());
        }

        if (overlayView != null) {
            overlayView.layout(0, 0, r - l, b - t);
        }
    }

    @Override
    public void onBitmapLoaded(final ImageError result) {
        page.bindTile(this);
    }

    @Override
    public final void onLoadStateChanged(final FetchState state) {
        // Only NotFound, Failed and Timeout react; other fetch states are ignored.
        switch (state) {
            case NotFound:
            case Failed:
            case Timeout:
                FlipboardManager.instance.postToUi(new ImageFailedTask(this));
                break;
        }
    }

    @Override
    public final void onStateChanged(final boolean visible, final int position) {
        this.position = position;
        this.visible = visible;
        if (isInVisibleRange(visible, position)) {
            if (hidden) {
                hidden = false;

                if (item != null && item.getTitle() != null) {
                    imageView.setImageItem(item);
                }
            }
        } else {
            if (!hidden) {
                hidden = true;
                FlipboardManager.instance.assertUiThread();
                // Detaching the listener keeps callbacks from the discarded view away from this
                // tile.
                imageView.setListener((ImageStateListener) null);
                imageView.removeView(shadowView);
                Drawable background = imageView.getBackground();
                removeView(imageView);
                imageView = new FLImageView(getContext(), imageView);
                imageView.resetAlignment();
                imageView.setCropToFill(true);
                imageView.setBackgroundDrawable(background);
                imageView.setListener(this);
                imageView.addView(shadowView);
                // Index 0 keeps the image below the texts and overlay.
                addView(imageView, 0);
            }
        }
    }

    // Tiles within two positions of the current one count as visible; the current one always does
    private static boolean isInVisibleRange(boolean visible, int position) {
        // Example: position 0 counts even when not visible; position -2 counts only when visible;
        // position 3 never counts.
        return (visible && position >= -2 && position <= 2) || position == 0;
    }

    @Override
    public final String getUrl() {
        return "Tileview";
    }
}
