package flipboard.gui.item;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import flipboard.app.AppIds;
import flipboard.app.R;
import flipboard.app.DrawableRes;
import flipboard.app.LayoutRes;
import flipboard.gui.FLImageView;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.audio.AudioManager2;

/**
 * Phone card for an audio item: its artwork over a darkened copy of itself, title, author and a
 * play button that plays, pauses or stops buffering the item (AudioItemClickListener).
 */
public final class AudioItemView extends SectionItem {
    final FlipboardManager manager = FlipboardManager.instance;
    final AudioManager2 audioService;
    PlaybackState playbackState = PlaybackState.STOPPED;

    private ImageView playButton;
    private View busyView;

    public AudioItemView(Context context, FeedItem item) {
        super(context, item);
        audioService = manager.getAudioPlayer();
    }

    @Override
    protected final int getLayoutId(int count) {
        return LayoutRes.audio_item;
    }

    @Override
    protected final void initViews(int width, int height) {
        super.initViews(width, height);
        FLImageView background = (FLImageView) findViewById(AppIds.image);
        FLImageView thumbnail = (FLImageView) findViewById(R.id.item_image);
        playButton = (ImageView) findViewById(AppIds.media_container);
        busyView = findViewById(AppIds.progress);
        if (background != null && thumbnail != null) {
            // The background shows once the artwork is loaded (AudioImageUpdater).
            background.setVisibility(GONE);
            thumbnail.setListener(new AudioItemImageListener(this, background, thumbnail));
            thumbnail.setImageItem(item);
        }
        if (playButton != null) {
            playButton.setOnClickListener(new AudioItemClickListener(this));
        }
        FeedItem current = audioService != null ? audioService.getCurrentItem() : null;
        if (current != null && current.id != null && current.id.equals(item.id)) {
            if (audioService.isBuffering()) {
                showBuffering();
            } else if (audioService.isPlaying()) {
                showPlaying();
            } else {
                showStopped();
            }
        } else {
            showStopped();
        }
    }

    /** The artwork fills the card itself, so the base class must not put the item's image in it. */
    @Override
    protected final boolean isInteractive() {
        return true;
    }

    /** The player reported code (1 playing, 2 stopped, 3 buffering) for feedItem. */
    public final void update(int code, FeedItem feedItem) {
        manager.runOnMainThread(new AudioStateUpdateRunnable(this, feedItem, code));
    }

    final void showPlaying() {
        playbackState = PlaybackState.PLAYING;
        showState(DrawableRes.notificationPause, false);
    }

    final void showStopped() {
        playbackState = PlaybackState.STOPPED;
        showState(DrawableRes.notificationPlay, false);
    }

    final void showBuffering() {
        playbackState = PlaybackState.BUFFERING;
        showState(DrawableRes.notificationPause, true);
    }

    private void showState(int icon, boolean busy) {
        if (playButton != null) {
            playButton.setImageResource(icon);
        }
        if (busyView != null) {
            busyView.setVisibility(busy ? VISIBLE : GONE);
        }
    }

    /** A darkened, coarse copy of the artwork for the card's background. */
    static Bitmap createBackground(Bitmap source) {
        int width = Math.max(1, source.getWidth() / 8);
        int height = Math.max(1, source.getHeight() / 8);
        Bitmap small = Bitmap.createScaledBitmap(source, width, height, true);
        Bitmap result = Bitmap.createScaledBitmap(small, source.getWidth(), source.getHeight(), true);
        if (!result.isMutable()) {
            result = result.copy(Bitmap.Config.ARGB_8888, true);
        }
        new Canvas(result).drawColor(Color.argb(128, 0, 0, 0));
        return result;
    }

    /** The drawable drawn into a bitmap of its own size (1x1 when it has none). */
    static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
}
