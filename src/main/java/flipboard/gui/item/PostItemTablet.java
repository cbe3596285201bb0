/*
 * Lays out a tablet feed card for one FeedItem: bindItem fills the title, meta line, optional
 * social header, attribution and image state, then onMeasure picks one of the ItemLayout values
 * FULL_BLEED, NO_IMAGE, IMAGE_TOP or IMAGE_RIGHT and measures children by subtracting each one's
 * height from a running budget. onLayout reads that same layout field and the measured sizes, so
 * it relies on onMeasure having run after bindItem. The listener that bindItem adds to the root
 * item is removed in onDetachedFromWindow, and onStateChanged loads or replaces the image view as
 * the card moves on or off screen.
 */
package flipboard.gui.item;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import flipboard.app.AppIds;
import flipboard.app.ColorRes;
import flipboard.app.DimenIds2;
import flipboard.app.StringIds;
import flipboard.gui.ActivitySummaryFormatter;
import flipboard.gui.FLImageView;
import flipboard.gui.FLLabelTextView;
import flipboard.gui.FLStaticTextView;
import flipboard.gui.ScaleMode;
import flipboard.gui.ViewStateListener;
import flipboard.model.FeedItem;
import flipboard.model.FeedItemListener;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.settings.Googlereader;
import flipboard.util.AndroidUtil;
import flipboard.util.Strings;
import flipboard.util.TextUtil;

/**
 * Child views are looked up once in onFinishInflate, so bindItem and measuring must come after
 * inflation or they hit null fields.
 */
public class PostItemTablet extends ViewGroup implements FeedItemListener, ViewStateListener, ItemCallbacks {
    FLLabelTextView topLabelView;
    FLStaticTextView titleView;
    FLLabelTextView metaView;
    View footerView;
    FLStaticTextView attributionView;
    FLImageView imageView;
    FLLabelTextView captionView;

    FeedItem item;

    View extraView;

    /**
     * Starts true; onStateChanged sets it false when it hands the item to imageView on screen, and
     * back to true after replacing the view off screen, so each transition runs once per
     * visibility change.
     */
    private boolean imageAttached = true;

    private boolean hasCaption;
    private boolean imageNoCrop;

    /**
     * Saved before any replacement so the fresh FLImageView built in onStateChanged gets the same
     * layout params and background as the inflated one.
     */
    private ViewGroup.LayoutParams imageLayoutParams;
    private Drawable imageBackground;

    /**
     * Set only by setFullBleed and never cleared in this class; onMeasure checks it before image
     * visibility, so it wins over NO_IMAGE.
     */
    private boolean fullBleedRequested;

    /**
     * Chosen in onMeasure and read by onLayout and getUrl; it is null before the first measure, so
     * getUrl then yields "layout=null".
     */
    ItemLayout layout;
    private boolean hasImage;

    public PostItemTablet(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Lets children placed outside the padded area show, such as the top label shifted left by
        // the margin and the full-bleed image at (0,0).
        setClipToPadding(false);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ((Activity) getContext()).registerForContextMenu(this);

        titleView = (FLStaticTextView) findViewById(AppIds.title);
        metaView = (FLLabelTextView) findViewById(AppIds.meta);
        attributionView = (FLStaticTextView) findViewById(AppIds.attribution);

        imageView = (FLImageView) findViewById(AppIds.image);
        imageLayoutParams = imageView.getLayoutParams();
        imageBackground = imageView.getBackground();

        footerView = findViewById(AppIds.footer);
        topLabelView = (FLLabelTextView) findViewById(AppIds.topLabel);
        captionView = (FLLabelTextView) findViewById(AppIds.caption);
    }

    public final void setFullBleed() {
        fullBleedRequested = true;
    }

    @Override
    public final void bindItem(Section section, FeedItem item) {
        this.item = item;
        // The listener goes on the root item rather than the item itself, and onDetachedFromWindow
        // removes it from the same root.
        item.getRootItem().addListener(this);

        setTag(item);

        String titleHash = item.getCachedLinkHash();
        // A null link hash leaves the title INVISIBLE, which makes onMeasure and onLayout skip it
        // and means refresh is not run here.
        if (titleHash != null) {
            titleView.setText(titleHash);
            refresh();
        } else {
            titleView.setVisibility(INVISIBLE);
        }

        // Outside a same-source section the social header is shown and metaView is repointed at
        // the header's meta view, so updateMetaLine and all later measuring write to that view
        // instead of the original one.
        if (!section.isSameSource()) {
            extraView = findViewById(AppIds.socialHeader);
            extraView.setVisibility(VISIBLE);
            metaView.setVisibility(INVISIBLE);

            metaView = (FLLabelTextView) findViewById(AppIds.socialHeaderMeta);

            FeedItem rootItem = item.getRootItem();

            if (rootItem.authorImage != null) {
                FLImageView authorIconView = (FLImageView) findViewById(AppIds.authorIcon);
                authorIconView.setImageUrl(rootItem.authorImage);
            }
            // The source icon comes from the config service keyed by item.socialKey; no config or
            // no icon leaves the icon view untouched.
            flipboard.model.ConfigService originalSection = FlipboardManager.instance.getConfigService(item.socialKey);
            if (originalSection != null) {
                if (originalSection.icon != null) {
                    FLImageView sourceIconView = (FLImageView) findViewById(AppIds.sourceIcon);
                    sourceIconView.setImageUrl(originalSection.icon);
                }
            }

            if (rootItem.authorDisplayName != null) {
                FLLabelTextView authorView = (FLLabelTextView) findViewById(AppIds.authorName);
                authorView.setText(Strings.format(getResources().getString(StringIds.authorFormat), rootItem.authorDisplayName));
            }
        }
        updateMetaLine();

        // Falls back to the root item's link title hash when the item has no source hash; if both
        // are null the attribution is hidden.
        String attributionHash = item.getSourceHash();
        if (attributionHash == null) {
            attributionHash = item.getRootItem().getLinkTitleHash();
        }
        if (attributionHash != null) {
            String sourceDomain = item.getSourceDomain();
            // The domain is dropped in same-source sections. Example: domain "d", author "A", hash
            // "H" gives "d / A • H" elsewhere, "A • H" in a same-source section, and just "H" with
            // neither domain nor author.
            if (sourceDomain == null || section.isSameSource()) {
                sourceDomain = null;
            }
            String rootTitle = item.authorDisplayName;
            if (rootTitle != null) {
                if (sourceDomain == null) {
                    sourceDomain = rootTitle;
                } else {
                    sourceDomain += " / " + rootTitle;
                }
            }

            if (sourceDomain != null) {
                sourceDomain += " \u2022 " + attributionHash;
            } else {
                sourceDomain = attributionHash;
            }
            attributionView.setText(sourceDomain, item.sourceURL);
        } else {
            attributionView.setVisibility(INVISIBLE);
        }
        // Image presence is keyed on getLocalizedText() being non-null; hasImage then gates the
        // image swapping in onStateChanged, and without it the image is INVISIBLE, which leads to
        // NO_IMAGE unless full bleed was requested.
        if (item.getLocalizedText() != null) {
            hasImage = true;
            if (item.caption != null) {
                hasCaption = true;

                captionView.setText(item.caption.toUpperCase());
                captionView.setVisibility(View.VISIBLE);
            }
            // A "nocrop" hint switches to FIT scaling and also makes onMeasure give the image an
            // AT_MOST width instead of EXACTLY.
            imageNoCrop = item.imageHints != null && item.imageHints.contains("nocrop");
            if (imageNoCrop) {
                imageView.setScaleType(ScaleMode.FIT);
            }
        } else {
            imageView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public final FeedItem getItem() {
        return item;
    }

    /**
     * Every branch measures against the running height budget and clamps it at 0 after each
     * subtraction, so an overfull card gives later children zero height instead of a negative
     * spec.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Both sizes exclude padding; the full-bleed branch later goes back to the raw spec sizes
        // because its image ignores padding.
        int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int height = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();

        int mediumMetaMargin = getResources().getDimensionPixelSize(DimenIds2.itemMargin);

        float density = getResources().getDisplayMetrics().density;
        // Pixel sizes converted to dp for the thresholds below; for example 900px at density 2 is
        // 450dp.
        float screenWidth = width / density;
        float screenHeight = height / density;

        if (fullBleedRequested) {
            layout = ItemLayout.FULL_BLEED;
        } else if (imageView.getVisibility() != VISIBLE) {
            layout = ItemLayout.NO_IMAGE;
        } else {
            // Text space left if the image spans the full width. Example: height 1000, width 600,
            // image 800x400 scales to 300 tall, leaving 700px, which is 350dp at density 2; 350 >
            // 290, 800 > 400 and 800 > 300, so IMAGE_TOP is chosen.
            float textHeightWithImageRight = height - (float) item.height / item.width * width;
            if ((int) (textHeightWithImageRight / getResources().getDisplayMetrics().density) > 290
                    && item.width > item.height && item.width > (width / 2)) {
                // The top label is only set up in the IMAGE_TOP branch, and this happens during
                // measuring.
                if (item.showTopLabel) {
                    if (item.topLabelText != null) {
                        topLabelView.setText(item.topLabelText);
                    }
                    topLabelView.setVisibility(VISIBLE);
                }
                layout = ItemLayout.IMAGE_TOP;
            } else {
                if (width <= height * 150 / 100 && width >= height) {
                    int imageWidth = item.width;
                    int imageHeight = item.height;
                }
                layout = ItemLayout.IMAGE_RIGHT;
            }
        }

        int titleLength = item.title != null ? item.title.length() : 0;
        // Example: 450dp wide, 400dp tall, 80-character title is not small (width at least 300,
        // height at least 271, length at most 100) and not large (width not above 500), so the
        // medium size is used; a null title counts as length 0.
        if (screenWidth < 300 || screenHeight < 271 || titleLength > 100) {
            titleView.setFontSize(0, getResources().getDimensionPixelSize(DimenIds2.titleTextSmall));
        } else if (screenWidth > 500 && screenHeight > 271 && titleLength < 60) {
            titleView.setFontSize(0, getResources().getDimensionPixelSize(DimenIds2.titleTextLarge));
        } else {
            titleView.setFontSize(0, getResources().getDimensionPixelSize(DimenIds2.titleTextMedium));
        }

        if (topLabelView.getVisibility() == VISIBLE) {
            topLabelView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
            // Removes the label height plus one margin, matching how far onLayout advances top
            // past the label.
            height = Math.max(0, height - topLabelView.getMeasuredHeight() - mediumMetaMargin);
        }

        int imageWidthMode = imageNoCrop ? MeasureSpec.AT_MOST : MeasureSpec.EXACTLY;
        if (layout == ItemLayout.IMAGE_TOP) {
            int imageWidth = width;
            // Image height follows the item's aspect ratio at full width, for example 800x400 at
            // width 600 gives 300, then it is capped at half the height remaining after the
            // caption.
            int imageHeight = item.height * imageWidth / item.width;
            if (hasCaption) {
                captionView.measure(MeasureSpec.makeMeasureSpec(imageWidth, MeasureSpec.AT_MOST),
                        MeasureSpec.makeMeasureSpec(height / 2, MeasureSpec.AT_MOST));
                height = Math.max(0, height - captionView.getMeasuredHeight());
            }
            imageView.measure(MeasureSpec.makeMeasureSpec(imageWidth, imageWidthMode),
                    MeasureSpec.makeMeasureSpec(Math.min(imageHeight, height / 2), MeasureSpec.AT_MOST));
            height = Math.max(0, height - imageView.getMeasuredHeight() - mediumMetaMargin);
        }

        if (layout == ItemLayout.FULL_BLEED) {
            // Full-bleed images may use 5/6 of the raw spec height, padding included; for example
            // 1200 gives 1000, and any caption height comes out of that before the image is
            // measured.
            int maxHeight = MeasureSpec.getSize(heightMeasureSpec) * 5 / 6;
            int maxImageHeight = maxHeight;
            int reservedCaptionHeight = 0;
            if (hasCaption) {
                captionView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                        MeasureSpec.makeMeasureSpec(maxImageHeight, MeasureSpec.AT_MOST));
                reservedCaptionHeight += captionView.getMeasuredHeight();
                maxImageHeight -= reservedCaptionHeight;
            }

            // The image gets the raw spec width, not the padded width, because onLayout places it
            // at (0,0).
            imageView.measure(MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(maxImageHeight, MeasureSpec.AT_MOST));

            // title and meta are laid over the bottom of the image
            int contentHeight = Math.max(0, reservedCaptionHeight + imageView.getMeasuredHeight() - getPaddingTop() - mediumMetaMargin);

            // Meta is measured before the title, and onLayout stacks them upward from the image
            // bottom in that same order.
            if (metaView.getVisibility() == VISIBLE) {
                metaView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                        MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.AT_MOST));
                contentHeight = Math.max(0, contentHeight - metaView.getMeasuredHeight());
            }

            if (titleView.getVisibility() == VISIBLE) {
                titleView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                        MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.AT_MOST));
                contentHeight = Math.max(0, contentHeight - titleView.getMeasuredHeight());
            }

            // The footer spans the image width exactly and takes its height from its layout
            // params.
            footerView.measure(
                    MeasureSpec.makeMeasureSpec(imageView.getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(footerView.getLayoutParams().height, MeasureSpec.EXACTLY));

            // What is left below the image, less bottom padding, is the budget for the
            // attribution.
            height = MeasureSpec.getSize(heightMeasureSpec) - imageView.getMeasuredHeight() - getPaddingBottom();
            height = Math.max(0, height);
        } else {
            if (titleView.getVisibility() == VISIBLE) {
                titleView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
                height = Math.max(0, height - titleView.getMeasuredHeight());
            }

            // When the social header is shown, metaView points inside it, so measuring the header
            // covers the meta line and it is not measured separately.
            if (extraView != null) {
                extraView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
                height = Math.max(0, height - extraView.getMeasuredHeight());
            } else if (metaView.getVisibility() == VISIBLE) {
                metaView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
                height = Math.max(0, height - metaView.getMeasuredHeight());
            }
        }

        // One more margin is taken here to match the top += mediumMetaMargin step in onLayout
        // before the right image and attribution.
        height = Math.max(0, height - mediumMetaMargin);
        if (layout == ItemLayout.IMAGE_RIGHT) {
            // Starts at half the width and scales the height; if that is too tall, height is
            // fitted and width rescaled. Example: width 600 gives 300, image 400x800 needs 600,
            // budget 400 gives width 200, which is not above 200, so the image is measured 0x0.
            int imageWidth = width / 2;
            int imageHeight = item.height * imageWidth / item.width;
            if (imageHeight > height) {
                imageHeight = height;
                imageWidth = item.width * imageHeight / item.height;
                if (imageWidth > 200) {
                    int captionHeight = 0;
                    if (hasCaption) {
                        captionView.measure(MeasureSpec.makeMeasureSpec(imageWidth, MeasureSpec.AT_MOST),
                                MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
                        captionHeight += captionView.getMeasuredHeight();
                    }
                    imageView.measure(MeasureSpec.makeMeasureSpec(imageWidth, imageWidthMode),
                            MeasureSpec.makeMeasureSpec(height - captionHeight, imageWidthMode));
                } else {
                    imageView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY));
                }
            } else {
                if (hasCaption) {
                    captionView.measure(MeasureSpec.makeMeasureSpec(imageWidth, MeasureSpec.AT_MOST),
                            MeasureSpec.makeMeasureSpec(imageHeight, MeasureSpec.AT_MOST));
                }
                // The caption is measured twice: first to take its height off the image, then
                // again against the image's actual measured width, which can be narrower for
                // nocrop images measured AT_MOST.
                imageView.measure(MeasureSpec.makeMeasureSpec(imageWidth, imageWidthMode),
                        MeasureSpec.makeMeasureSpec(hasCaption ? (imageHeight - captionView.getMeasuredHeight()) : imageHeight, imageWidthMode));
                if (hasCaption) {
                    captionView.measure(MeasureSpec.makeMeasureSpec(imageView.getMeasuredWidth(), MeasureSpec.AT_MOST),
                            MeasureSpec.makeMeasureSpec(imageHeight, MeasureSpec.AT_MOST));
                }
            }
            if (attributionView.getVisibility() == VISIBLE) {
                int visibleImageHeight = imageView.getMeasuredHeight() + mediumMetaMargin;
                if (hasCaption) {
                    visibleImageHeight += captionView.getMeasuredHeight();
                }
                // Gives the attribution the width left of the image, minus a margin, and the
                // height taken by image, margin and caption, the region onLayout places beside the
                // image at the same top.
                attributionView.setWrapArea(width - imageView.getMeasuredWidth() - mediumMetaMargin, visibleImageHeight);

                attributionView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                        MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
                height = Math.max(0, height - attributionView.getMeasuredHeight());
            }
        } else if (attributionView.getVisibility() == VISIBLE) {
            attributionView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
            height = Math.max(0, height - attributionView.getMeasuredHeight());
        }
    }

    /**
     * Children are placed in the same order onMeasure sized them, with top advancing by each
     * measured height so positions stay consistent with the budget used there.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;

        int mediumMetaMargin = getResources().getDimensionPixelSize(DimenIds2.itemMargin);
        int xMargin = mediumMetaMargin;

        int left = getPaddingLeft();
        int top = getPaddingTop();
        if (topLabelView.getVisibility() == VISIBLE) {
            // The label is shifted left by one margin into the padding, which
            // setClipToPadding(false) keeps visible.
            topLabelView.layout(left - xMargin, top,
                    left + topLabelView.getMeasuredWidth() - xMargin,
                    top + topLabelView.getMeasuredHeight());
            top += topLabelView.getMeasuredHeight() + mediumMetaMargin;
        }
        if (layout == ItemLayout.IMAGE_TOP) {
            imageView.layout(left, top, left + imageView.getMeasuredWidth(),
                    top + imageView.getMeasuredHeight());
            top += imageView.getMeasuredHeight();
            if (hasCaption) {
                // Caption is right-aligned to the image's right edge.
                final int x = left + imageView.getMeasuredWidth() - captionView.getMeasuredWidth();
                captionView.layout(x, top, x + captionView.getMeasuredWidth(),
                        top + captionView.getMeasuredHeight());
                top += captionView.getMeasuredHeight();
            }
            top += mediumMetaMargin;
        }
        if (layout == ItemLayout.FULL_BLEED) {
            // The full-bleed image sits at the view's origin, ignoring padding, and caption, meta
            // and title stack upward from its bottom. Example: image 1000 tall, margin 20, caption
            // 40 puts the caption at 940, a 30px meta at 910 and a 100px title at 810.
            int y = 0;
            imageView.layout(y, y, y + imageView.getMeasuredWidth(),
                    y + imageView.getMeasuredHeight());

            int captionModifiedTop = imageView.getMeasuredHeight() - mediumMetaMargin;
            if (hasCaption) {
                final int x = left + imageView.getMeasuredWidth() - captionView.getMeasuredWidth();
                captionModifiedTop -= captionView.getMeasuredHeight();
                captionView.layout(x, captionModifiedTop, x + captionView.getMeasuredWidth(),
                        captionModifiedTop + captionView.getMeasuredHeight());
            }

            if (metaView.getVisibility() == VISIBLE) {
                captionModifiedTop = captionModifiedTop - metaView.getMeasuredHeight();
                metaView.layout(left, captionModifiedTop, left + metaView.getMeasuredWidth(),
                        captionModifiedTop + metaView.getMeasuredHeight());
                // White text because meta and title are drawn over the image.
                metaView.setTextColor(Color.WHITE);
            }

            if (titleView.getVisibility() == VISIBLE) {
                int titleTop = captionModifiedTop - titleView.getMeasuredHeight();
                titleView.layout(left, titleTop, left + titleView.getMeasuredWidth(),
                        titleTop + titleView.getMeasuredHeight());
                titleView.setTextColor(Color.WHITE);
            }

            int imageHeight = imageView.getMeasuredHeight();
            int footerHeight = footerView.getMeasuredHeight();
            // The footer is shown only here, over the image's bottom edge; other layouts set it
            // INVISIBLE.
            footerView.setVisibility(VISIBLE);
            footerView.layout(0, imageHeight - footerHeight, imageView.getMeasuredWidth(), imageHeight);
            // Attribution goes below the image, not below the overlaid title.
            top = imageHeight;
        } else {
            if (titleView.getVisibility() == VISIBLE) {
                titleView.layout(left, top, left + titleView.getMeasuredWidth(),
                        top + titleView.getMeasuredHeight());
                top += titleView.getMeasuredHeight();
            }

            // Same header-or-meta choice as in onMeasure, so only one of them takes vertical
            // space.
            if (extraView != null) {
                extraView.layout(left, top, left + extraView.getMeasuredWidth(),
                        top + extraView.getMeasuredHeight());
                top += extraView.getMeasuredHeight();
            } else if (metaView.getVisibility() == VISIBLE) {
                metaView.layout(left, top, left + metaView.getMeasuredWidth(),
                        top + metaView.getMeasuredHeight());
                top += metaView.getMeasuredHeight();
            }
            footerView.setVisibility(INVISIBLE);
        }
        top += mediumMetaMargin;

        if (layout == ItemLayout.IMAGE_RIGHT) {
            // The right image is aligned to the padded right edge at the same top as the
            // attribution, and the caption goes beneath it, right-aligned.
            int imageRight = width - getPaddingRight();
            int imageLeft = imageRight - imageView.getMeasuredWidth();
            imageView.layout(imageLeft, top, imageLeft + imageView.getMeasuredWidth(),
                    top + imageView.getMeasuredHeight());
            imageLeft = imageLeft + imageView.getMeasuredWidth() - captionView.getMeasuredWidth();
            captionView.layout(imageLeft, top + imageView.getMeasuredHeight(), imageLeft + captionView.getMeasuredWidth(),
                    top + imageView.getMeasuredHeight() + captionView.getMeasuredHeight());
        }

        if (attributionView.getVisibility() == VISIBLE) {
            attributionView.layout(left, top, left + attributionView.getMeasuredWidth(),
                    top + attributionView.getMeasuredHeight());
            top += attributionView.getMeasuredHeight();
        }
    }

    final void updateMetaLine() {
        // dateCreated is in seconds, and formatTime takes milliseconds, so 1,700,000,000 becomes
        // 1,700,000,000,000.
        String time = TextUtil.formatTime(getContext(), 1000L * item.dateCreated).toString();
        String activitySummary = ActivitySummaryFormatter.getActivitySummary(getContext(), item.getRootItem());
        // When the summary is non-empty the line becomes the time, a middle dot, then the summary;
        // otherwise it is the time alone.
        if (activitySummary != null && activitySummary.length() > 0) {
            time += " \u00b7 " + activitySummary;
        }
        metaView.setText(time);
        metaView.setVisibility(VISIBLE);
    }

    @Override
    public final void onStateChanged(boolean enabled, int screenState) {
        FlipboardManager instance = FlipboardManager.instance;
        // Must run on the UI thread because it adds and removes child views.
        instance.assertUiThread();
        if (hasImage) {
            if (AndroidUtil.isOnScreen(enabled, screenState)) {
                if (imageAttached) {
                    imageAttached = false;
                    // The item is handed to the image view only once per on-screen stretch,
                    // guarded by imageAttached.
                    imageView.setImageItem(item);
                }
            } else {
                if (!imageAttached) {
                    imageAttached = true;
                    // Off screen the image view is replaced by a new FLImageView built from the
                    // old one, with the saved background and layout params, at index 0 so it stays
                    // drawn beneath the other children.
                    removeView(imageView);
                    imageView = new FLImageView(getContext(), imageView);
                    imageView.setBackgroundDrawable(imageBackground);
                    addView(imageView, 0, imageLayoutParams);
                }
            }
        }
        // The unread title color is applied only when enabled and screenState is 0, and only for
        // visible titles of unread googlereader items that track unread state while the setting is
        // on.
        if (enabled && screenState == 0) {
            if (titleView.getVisibility() == VISIBLE &&
                    item.unread && Googlereader.indicate_unread &&
                    item.socialKey.equals("googlereader") && item.trackUnread) {
                titleView.setTextColorResource(ColorRes.unreadTitle);
                titleView.invalidate();
            }
        }
    }

    @Override
    public final String getUrl() {
        // Identifies the card by layout and item id, for example "layout=IMAGE_TOP,item=" followed
        // by the id.
        return "layout=" + layout + ",item=" + item.id;
    }

    @Override
    public final void onItemChanged(FeedItem item) {
        // The change is not handled here; the work is posted to the main thread through
        // FlipboardManager.
        FlipboardManager.instance.postToMain(new TextContent(this));
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Guards against detaching before bindItem ever set an item.
        if (item != null) {
            item.getRootItem().removeListener(this);
        }
    }

    @Override
    public final void refresh() {
        // Same unread check as onStateChanged but without the title-visibility test; bindItem
        // calls it only after setting a title.
        if (item.unread && Googlereader.indicate_unread &&
                item.socialKey.equals("googlereader") && item.trackUnread) {
            titleView.setTextColorResource(ColorRes.unreadTitle);
            titleView.invalidate();
        }
    }
}
