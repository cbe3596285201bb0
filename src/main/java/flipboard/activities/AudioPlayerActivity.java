package flipboard.activities;

import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import flipboard.app.AppIds;
import flipboard.app.DimenIds2;
import flipboard.gui.actionbar.FLActionBar;
import flipboard.model.FeedItem;
import flipboard.service.audio.AudioManager2;
import flipboard.util.Observer;
import flipboard.util.SocialHelper;

import java.util.Timer;

/**
 * The audio player screen: the playing item's title, a progress bar with the time, back, play or
 * pause (a spinner while buffering) and forward, and a like box. Works on the app's AudioManager2;
 * finishes when there is none. The controls hide after a while without touch and come back on a
 * tap.
 */
public class AudioPlayerActivity extends FlipboardActivity {
    static final long CONTROLS_TIMEOUT = 5000L;

    AudioManager2 player;
    AudioManager2 audioService;
    boolean prepared;
    FeedItem feedItem;
    CompoundButton likeCheckBox;
    View bufferingIndicator;
    CompoundButton playPauseButton;
    final ControlUsage usageTracker = new ControlUsage();

    SeekBar progressBar;
    TextView timeText;
    TextView titleText;
    View controls;
    private Timer progressTimer;
    private long lastControlsTouch;
    private final Observer audioObserver = new Observer() {
        public void onEvent(Object source, Object event, Object value) {
            flipboardManager.postToMain(new Runnable() {
                public void run() {
                    loadAudio();
                }
            });
        }
    };
    private final Runnable hideControls = new Runnable() {
        public void run() {
            if (controls != null && System.currentTimeMillis() - lastControlsTouch >= CONTROLS_TIMEOUT) {
                controls.setVisibility(View.INVISIBLE);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing()) {
            return;
        }
        this.player = this.flipboardManager.getAudioPlayer();
        this.audioService = this.player;
        if (this.player == null) {
            finish();
            return;
        }
        setContentView(buildLayout());
        loadAudio();
    }

    private View buildLayout() {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        FLActionBar actionBar = new FLActionBar(this);
        actionBar.setId(AppIds.action_bar);
        actionBar.configure(true, false);
        root.addView(actionBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(DimenIds2.action_bar_height)));

        this.titleText = new TextView(this);
        this.titleText.setGravity(Gravity.CENTER);
        this.titleText.setTextSize(20);
        root.addView(this.titleText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

        LinearLayout panel = new LinearLayout(this);
        panel.setOrientation(LinearLayout.VERTICAL);
        this.controls = panel;
        this.progressBar = new SeekBar(this);
        this.progressBar.setEnabled(false);
        panel.addView(this.progressBar);
        this.timeText = new TextView(this);
        this.timeText.setGravity(Gravity.CENTER);
        panel.addView(this.timeText);

        LinearLayout buttons = new LinearLayout(this);
        buttons.setGravity(Gravity.CENTER);
        ImageButton back = new ImageButton(this);
        back.setImageResource(android.R.drawable.ic_media_previous);
        back.setOnClickListener(new BackwardClickListener(this));
        buttons.addView(back);
        // The button's state follows the player: PlayPauseClickListener sets it, so a tap does
        // not flip it by itself.
        ToggleButton playPause = new ToggleButton(this) {
            @Override
            public void toggle() {
            }
        };
        playPause.setTextOn("\u275A\u275A");
        playPause.setTextOff("\u25B6");
        playPause.setOnClickListener(new PlayPauseClickListener(this));
        this.playPauseButton = playPause;
        buttons.addView(playPause);
        ProgressBar buffering = new ProgressBar(this);
        buffering.setIndeterminate(true);
        buffering.setVisibility(View.GONE);
        this.bufferingIndicator = buffering;
        buttons.addView(buffering);
        ImageButton forward = new ImageButton(this);
        forward.setImageResource(android.R.drawable.ic_media_next);
        forward.setOnClickListener(new ForwardClickListener(this));
        buttons.addView(forward);
        CheckBox like = new CheckBox(this);
        like.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                refreshControlsTimeout();
                if (feedItem != null) {
                    SocialHelper.toggleLike(feedItem, AudioPlayerActivity.this, player.getCurrentSection());
                    flipboardManager.postToMain(new AudioStateUpdateRunnable(AudioPlayerActivity.this));
                }
            }
        });
        this.likeCheckBox = like;
        buttons.addView(like);
        panel.addView(buttons);
        root.addView(panel);
        return root;
    }

    /**
     * Reads the player's current item and state into the screen. Called by the progress task
     * until the player is prepared, and on every player event.
     */
    final void loadAudio() {
        if (!isMainThread()) {
            this.flipboardManager.postToMain(new Runnable() {
                public void run() {
                    loadAudio();
                }
            });
            return;
        }
        this.feedItem = this.player.getCurrentItem();
        this.prepared = this.player.isPlaying() || this.player.isPrepared();
        if (this.titleText != null) {
            this.titleText.setText(this.feedItem != null && this.feedItem.title != null ? this.feedItem.title : "");
        }
        if (this.playPauseButton != null) {
            this.playPauseButton.setChecked(this.player.isPlaying());
            this.bufferingIndicator.setVisibility(this.player.isBuffering() ? View.VISIBLE : View.GONE);
            this.playPauseButton.setVisibility(this.player.isBuffering() ? View.GONE : View.VISIBLE);
        }
        if (this.feedItem != null) {
            new AudioStateUpdateRunnable(this).run();
        }
    }

    private boolean isMainThread() {
        return this.flipboardManager.isMainThread();
    }

    /** Shows the controls and starts their hide timeout again. */
    final void refreshControlsTimeout() {
        this.lastControlsTouch = System.currentTimeMillis();
        if (this.controls != null) {
            this.controls.setVisibility(View.VISIBLE);
            this.controls.removeCallbacks(this.hideControls);
            this.controls.postDelayed(this.hideControls, CONTROLS_TIMEOUT);
        }
    }

    /** Shows the position: the bar and "m:ss / m:ss". */
    final void showProgress(long time, long total) {
        if (this.progressBar == null) {
            return;
        }
        this.progressBar.setMax((int) Math.max(total / 1000, 0));
        this.progressBar.setProgress((int) (time / 1000));
        this.timeText.setText(formatTime(time) + " / " + formatTime(total));
    }

    static String formatTime(long millis) {
        long seconds = Math.max(millis, 0) / 1000;
        return String.format(java.util.Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            refreshControlsTimeout();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.player == null) {
            return;
        }
        this.player.addObserver(this.audioObserver);
        this.progressTimer = new Timer("audio progress");
        this.progressTimer.schedule(new AudioPlayerProgressTask(this), 0L, 1000L);
        refreshControlsTimeout();
    }

    @Override
    protected void onPause() {
        if (this.progressTimer != null) {
            this.progressTimer.cancel();
            this.progressTimer = null;
        }
        if (this.player != null) {
            this.player.removeObserver(this.audioObserver);
        }
        super.onPause();
    }

    /** Usage events of the in-app player buttons. */
    static final class ControlUsage {
        final void trackBufferClick(String control) {
            AudioManager2.logControlUsage(control);
        }

        final void trackPauseClick(String control) {
            AudioManager2.logControlUsage(control);
        }

        final void trackPlayClick(String control) {
            AudioManager2.logControlUsage(control);
        }
    }
}
