/*
 * Binds an audio item to a tablet tile and mirrors the player's state on the tile's artwork.
 * bindItem stores the section and item, fills in the image and title, then passes the player's
 * current item and state to updateAudioState, which posts that work to the main thread. The show
 * methods record playbackState and set the artwork's alpha.
 */
package flipboard.gui.item;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import flipboard.app.AppIds;
import flipboard.app.LayoutRes;
import flipboard.gui.FLImageView;
import flipboard.gui.TextTarget;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.audio.AudioManager2;
import flipboard.service.audio.AudioState;

/**
 * Tablet tile for an audio item: its artwork and title. A tap plays, pauses or stops buffering
 * the item (AudioTabletClickListener); the tile dims while the item is not playing.
 */
public class AudioItemTablet extends RelativeLayout implements ItemCallbacks {
    public static final int layoutId = LayoutRes.audio_item_tablet;

    /**
     * Null when no player is available; bindItem then uses NOT_PLAYING and no current item.
     */
    final AudioManager2 audioService = FlipboardManager.instance.getAudioPlayer();
    AudioState playbackState = AudioState.NOT_PLAYING;
    FeedItem item;
    Section section;
    private FLImageView imageView;
    private TextTarget titleView;

    public AudioItemTablet(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // bindItem writes to imageView and titleView, so it has to run after inflation, which sets
        // them here.
        imageView = (FLImageView) findViewById(AppIds.image);
        titleView = (TextTarget) findViewById(AppIds.title);
        setOnClickListener(new AudioTabletClickListener(this));
    }

    @Override
    public final void bindItem(Section section, FeedItem item) {
        this.section = section;
        this.item = item;
        setTag(item);
        imageView.setImageItem(item);
        titleView.setText(item.getTitle());
        FeedItem current = audioService != null ? audioService.getCurrentItem() : null;
        AudioState state = audioService != null ? audioService.getState() : AudioState.NOT_PLAYING;
        updateAudioState(state, current);
    }

    @Override
    public final FeedItem getItem() {
        return item;
    }

    @Override
    public final void refresh() {
    }

    /** The player is in state for feedItem (null when it has no item). */
    public final void updateAudioState(AudioState state, FeedItem feedItem) {
        // Posting lets the player report from any thread, but the state is applied later, so
        // playbackState can lag behind this call.
        FlipboardManager.instance.runOnMainThread(new AudioStateRunnable(this, feedItem, state));
    }

    final void showPlaying() {
        playbackState = AudioState.PLAYING;
        imageView.setAlpha(1f);
    }

    final void showStopped() {
        playbackState = AudioState.NOT_PLAYING;
        // Alpha 0.6 sits below buffering's 0.8 and playing's 1, so the three states look different
        // on the tile.
        imageView.setAlpha(.6f);
    }

    final void showBuffering() {
        playbackState = AudioState.BUFFERING;
        imageView.setAlpha(.8f);
    }
}
