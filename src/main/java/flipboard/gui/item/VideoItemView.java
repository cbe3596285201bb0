package flipboard.gui.item;

import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.net.Uri;
import android.view.View;

import flipboard.activities.FlipboardActivity;
import flipboard.activities.YouTubePlayerActivity;
import flipboard.gui.FLImageView;
import flipboard.gui.ScaleMode;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.io.Connectivity;
import flipboard.util.ItemUtil;
import flipboard.util.Log;
import flipboard.app.AnimRes;
import flipboard.app.AppIds;
import flipboard.app.DrawableRes;
import flipboard.app.LayoutRes;

/**
 * Phone item view for videos: a thumbnail or placeholder that opens YouTube items in the built-in
 * player and other videos through ItemUtil.
 */
public final class VideoItemView extends SectionItem implements View.OnClickListener {
    public static final Log usageLog = Log.forTag("usage");

    /**
     * The thumbnail crop is centred on the middle of the image.
     */
    static final PointF focusPoint = new PointF(.5f, .5f);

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
        VideoItemView$RootContainer parent;

        parent = (VideoItemView$RootContainer) findViewById(AppIds.root_container);

        // The root container needs its children looked up before it is measured, or it lays
        // nothing out.
        if (parent != null) {
            parent.findChildViews();
        }

        // The caption under the thumbnail is the video's title.
        setText(findViewById(AppIds.caption), item.title);
        placeholderView = findViewById(AppIds.placeholder);
        FLImageView img = (FLImageView)findViewById(AppIds.video_thumbnail);
        // Without a video URL the placeholder is shown and the thumbnail is left empty.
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
        // Every click is ignored while an app update is available.
        if (FlipboardManager.instance.hasUpdateAvailable()) {
            return;
        }
        // YouTube videos open in the built-in player while online
        if ((v == playView || v == placeholderView) &&
                Connectivity.instance.isConnected() &&
                "youtube".equals(item.socialKey)) {
            String videoId = null;
            // The video id is the "v" query parameter of embedUrl, or of url when there is no
            // embed; it is null when that parameter is absent.
            Uri uri = Uri.parse(item.embedUrl != null ? item.embedUrl : item.url);
            videoId = uri.getQueryParameter("v");
            Intent i = new Intent(getContext(), YouTubePlayerActivity.class);
            i.putExtra("youtube_video_id", videoId);
            i.putExtra("sid", section.getSectionIdAlias());
            i.putExtra("extra_current_item", item.getBoxedId());
            final FlipboardActivity activity = (FlipboardActivity) getContext();
            activity.startActivity(i);
            // The player slides in with its own enter animation, and the current screen gets no
            // exit animation.
            activity.overridePendingTransition(AnimRes.player_enter, 0);

        } else if (v == playView || v == placeholderView) {
            ItemUtil.open((FlipboardActivity) getContext(), item);
        } else {
            super.onClick(v);
        }
    }
}
