/*
 * Shows a video item as a thumbnail with caption and footer inside a RootContainer, and sends taps
 * on the media area either to the built-in YouTube player or to the generic item opener. initViews
 * finds the media container, has the RootContainer cache its three children, sets the caption and
 * loads the thumbnail, or shows a placeholder when there is no video URL. RootContainer stacks
 * from the bottom: the footer sits on the bottom padding, and media and caption are centred
 * together in the space above it, with media height capped at half the screen height.
 */
package flipboard.gui.item;

import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;

import flipboard.activities.FlipboardActivity;
import flipboard.activities.YouTubePlayerActivity;
import flipboard.gui.FLImageView;
import flipboard.gui.ScaleMode;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.io.Connectivity;
import flipboard.util.AndroidUtil;
import flipboard.util.ItemUtil;
import flipboard.util.Log;
import flipboard.app.AnimRes;
import flipboard.app.AppIds;
import flipboard.app.DrawableRes;
import flipboard.app.LayoutRes;

public final class VideoItemView extends SectionItem implements View.OnClickListener {
    public static final Log usageLog = Log.forTag("usage");

    /**
     * Shared focus point that centres the thumbnail crop on the image's middle.
     */
    static final PointF focusPoint = new PointF(.5f, .5f);

    /**
     * The media container; returned by getPlayView and compared against the clicked view in
     * onClick.
     */
    View playView;
    View placeholderView;

    final Context context;

    public VideoItemView(Context context, FeedItem item) {
        super(context, item);
        this.context = context;
    }

    @Override
    protected final int getLayoutId(int type) {
        return LayoutRes.video_item;
    }

    @Override
    public final void initViews(int width, int height) {
        super.initViews(width, height);
        playView = findViewById(AppIds.media_container);
        RootContainer parent;

        parent = (RootContainer) findViewById(AppIds.root_container);

        if (parent != null) {
            // Without this call the RootContainer's child fields stay null and it measures and
            // places none of them.
            parent.findChildViews();
        }

        // The caption under the thumbnail is the video's title.
        setText(findViewById(AppIds.caption), item.title);
        placeholderView = findViewById(AppIds.placeholder);
        FLImageView img = (FLImageView)findViewById(AppIds.video_thumbnail);
        // The thumbnail is loaded from videoUrl; with no video URL the placeholder is shown
        // instead and no listener is attached.
        if (item.videoUrl != null) {
            img.setListener(new VideoItemListener(this));
            img.setImageUrlWithFocus(item.videoUrl, focusPoint);
            img.setScaleType(ScaleMode.FILL);
            img.setForeground(getResources().getDrawable(DrawableRes.image_foreground));
        } else {
            placeholderView.setVisibility(VISIBLE);
        }
    }

    @Override
    protected final View getPlayView() {
        return playView;
    }

    @Override
    public final void onClick(View v) {
        // While an update is available every click is ignored, including those that would go to
        // the superclass.
        if (FlipboardManager.instance.hasUpdateAvailable()) {
            return;
        }
        // YouTube videos open in the built-in player while online
        if ((v == playView || v == placeholderView) &&
                Connectivity.instance.isConnected() &&
                "youtube".equals(item.socialKey)) {
            // The video id is the v query parameter of embedUrl, or of url when there is no embed
            // URL; for a watch URL ending in ?v=abc it is abc, and it is null when there is no v
            // parameter.
            String videoId = null;
            Uri uri = Uri.parse(item.embedUrl != null ? item.embedUrl : item.url);
            videoId = uri.getQueryParameter("v");
            Intent i = new Intent(getContext(), YouTubePlayerActivity.class);
            // The player intent carries the video id, the section's id alias and the item's boxed
            // id.
            i.putExtra("youtube_video_id", videoId);
            i.putExtra("sid", section.getSectionIdAlias());
            i.putExtra("extra_current_item", item.getBoxedId());
            // The cast requires the context to be a FlipboardActivity.
            final FlipboardActivity activity = (FlipboardActivity) getContext();
            activity.startActivity(i);
            // Uses the player_enter animation for the new activity and none for the one leaving.
            activity.overridePendingTransition(AnimRes.player_enter, 0);

        } else if (v == playView || v == placeholderView) {
            ItemUtil.open((FlipboardActivity) getContext(), item);
        } else {
            // Clicks on any other view go to the superclass handler.
            super.onClick(v);
        }
    }

    /**
     * Wrap framelayout with a custom layout that takes caption handling into account
     *
     */
    static class RootContainer extends FrameLayout {
        /**
         * Children cached by findChildViews; any that is null is skipped in both measure and
         * layout.
         */
        View mediaContainer;
        View captionView;
        View footerView;


        public RootContainer(android.content.Context context) {
            super(context);
        }

        public RootContainer(android.content.Context context, android.util.AttributeSet attrs) {
            super(context, attrs);
        }

        /**
         * Lookups search this container's subtree, so this must run after the children are
         * inflated.
         */
        final void findChildViews() {
            mediaContainer = findViewById(AppIds.media_container);
            captionView = findViewById(AppIds.caption);
            footerView = findViewById(AppIds.footer);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int widthSize = MeasureSpec.getSize(widthMeasureSpec);
            int heightSize = MeasureSpec.getSize(heightMeasureSpec);

            int totalTextHeight = 0;
            int totalMediaHeight = 0;

            // The footer is measured first with no height used; its height and vertical margins
            // start the text total.
            if (footerView != null && footerView.getVisibility() != GONE) {
                final MarginLayoutParams params = (MarginLayoutParams)footerView.getLayoutParams();

                measureChildWithMargins(
                        footerView, widthMeasureSpec, 0, heightMeasureSpec, 0);

                totalTextHeight += footerView.getMeasuredHeight() + params.topMargin + params.bottomMargin;
            }
            if (captionView != null && captionView.getVisibility() != GONE) {
                final MarginLayoutParams params = (MarginLayoutParams)captionView.getLayoutParams();

                // The caption is measured with the footer's height already counted as used, so it
                // can take only what remains; a 40-pixel footer with 8 of margins leaves the
                // caption 48 pixels less.
                measureChildWithMargins(
                        captionView, widthMeasureSpec, 0, heightMeasureSpec, totalTextHeight);

                totalTextHeight += captionView.getMeasuredHeight() + params.topMargin + params.bottomMargin;
            }

            if (mediaContainer != null && mediaContainer.getVisibility() != GONE) {
                View thumbnail = mediaContainer.findViewById(AppIds.video_thumbnail);

                final MarginLayoutParams params = (MarginLayoutParams)mediaContainer.getLayoutParams();
                final int paddingLeft = getPaddingLeft();
                final int paddingTop = getPaddingTop();

                // Media width is the container width minus its margins and horizontal padding, as
                // an exact size; width 600, margins 10 and 10, padding 20 and 20 give 540.
                int s = widthSize - params.leftMargin - params.rightMargin - paddingLeft - getPaddingRight();
                // Media height is at most the smaller of the height left after the texts, margins
                // and padding, and half the screen; height 800, texts 120 and padding 20 and 20
                // leave 640, and a 1000-pixel screen caps it at 500.
                mediaContainer.measure(
                        MeasureSpec.makeMeasureSpec(s, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(
                                Math.min(heightSize - totalTextHeight - params.topMargin - params.bottomMargin - paddingTop - getPaddingBottom(), AndroidUtil.getScreenHeight() / 2),
                                MeasureSpec.AT_MOST));

                totalMediaHeight += mediaContainer.getMeasuredHeight() + params.topMargin + params.bottomMargin;
            }

            setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
        }

        @Override
        protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
            final int paddingLeft = getPaddingLeft();
            final int paddingTop = getPaddingTop();
            // yOffset starts at the bottom inside the padding and moves up past the footer if
            // there is one.
            int yOffset = bottom - top - getPaddingBottom();
            final int bottomLimit = bottom - top - getPaddingBottom();

            if (footerView != null && footerView.getVisibility() != GONE) {
                final int childWidth = footerView.getMeasuredWidth();
                final int childHeight = footerView.getMeasuredHeight();
                final MarginLayoutParams lp = (MarginLayoutParams) footerView.getLayoutParams();

                footerView.layout(lp.leftMargin + paddingLeft,
                        bottomLimit - lp.bottomMargin - childHeight,
                        paddingLeft + lp.leftMargin + childWidth,
                        bottomLimit - lp.bottomMargin);
                // After the footer, yOffset is the footer's top edge less its top margin: the
                // bottom of the free space above.
                yOffset = bottomLimit - childHeight - lp.bottomMargin - lp.topMargin;
            }

            // Caption and media heights with margins are summed here only to centre the pair; they
            // must match what onMeasure produced.
            int totalTextHeight = 0;
            int totalMediaHeight = 0;

            if (captionView != null && captionView.getVisibility() != GONE) {
                MarginLayoutParams lp = (MarginLayoutParams) captionView.getLayoutParams();
                totalTextHeight += captionView.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            }

            if (mediaContainer != null && mediaContainer.getVisibility() != GONE) {
                MarginLayoutParams lp = (MarginLayoutParams) mediaContainer.getLayoutParams();
                totalMediaHeight += mediaContainer.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            }

            // Center media and caption together in the space above the footer
            yOffset = paddingTop + (((yOffset - paddingTop) / 2) - ((totalTextHeight + totalMediaHeight) / 2));

            // Example of the centring: paddingTop 20, yOffset 700, caption 100 and media 300 give
            // 20 + (340 - 200) = 160, so the block spans 160 to 560 around the midpoint 360;
            // halving each term separately can shift it by a pixel.
            if (mediaContainer != null && mediaContainer.getVisibility() != GONE) {
                final int childWidth = mediaContainer.getMeasuredWidth();
                final int childHeight = mediaContainer.getMeasuredHeight();
                final MarginLayoutParams lp = (MarginLayoutParams) mediaContainer.getLayoutParams();

                mediaContainer.layout(lp.leftMargin + paddingLeft,
                        yOffset + lp.topMargin,
                        paddingLeft + lp.leftMargin + childWidth,
                        yOffset + lp.topMargin + childHeight);
                // Media is placed first, and yOffset moves past it and its margins so the caption
                // sits directly below.
                yOffset += childHeight + lp.topMargin + lp.bottomMargin;
            }


            if (captionView != null && captionView.getVisibility() != GONE) {
                MarginLayoutParams lp = (MarginLayoutParams) captionView.getLayoutParams();
                final int childWidth = captionView.getMeasuredWidth();
                final int childHeight = captionView.getMeasuredHeight();

                // The caption is left-aligned like the media, at the left padding plus its own
                // left margin.
                captionView.layout(lp.leftMargin + paddingLeft,
                        yOffset + lp.topMargin,
                        paddingLeft + lp.leftMargin + childWidth,
                        yOffset + lp.topMargin + childHeight);
                yOffset += childHeight + lp.topMargin + lp.bottomMargin;
            }
        }
    }
}
