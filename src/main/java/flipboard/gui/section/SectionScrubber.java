/*
 * Lays out and drives a horizontal page scrubber. An audio icon sits at the left, followed by a
 * centred row of elapsed label, seek bar and duration label, then a busy indicator, with a
 * trailing view pinned to the right. The seek bar runs from 0 to 10000 internally, and setProgress
 * and onProgressChanged map that range to stepCount discrete steps. User drags report the new step
 * to the listener, and a refresh is requested on release. drawScrubber lets a caller paint the
 * children onto its own canvas at any step without changing the stored one.
 */
package flipboard.gui.section;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import flipboard.app.AppIds;
import flipboard.app.DimenIds2;
import flipboard.app.DrawableRes;
import flipboard.gui.FLBusyView;
import flipboard.gui.FLLabelTextView;
import flipboard.service.FlipboardManager;
import flipboard.service.audio.AudioManager2;
import flipboard.util.AndroidUtil;
import flipboard.util.Log;

public class SectionScrubber extends ViewGroup implements SeekBar.OnSeekBarChangeListener {

    private FLLabelTextView elapsedLabel;
    private FLLabelTextView durationLabel;
    private SeekBar seekBar;
    private FLBusyView busyView;
    private View trailingView;
    private View audioIcon;
    /**
     * Current step index, from 0 to stepCount - 1.
     */
    private int progress;
    private SectionListener listener;
    /**
     * Height of the tallest measured child, found in onMeasure and exposed through
     * getContentHeight.
     */
    private int contentHeight;
    /**
     * Number of discrete steps; it also sets the seek bar's preferred width.
     */
    int stepCount = 5;
    Paint paint = new Paint();

    public SectionScrubber(Context context) {
        super(context);
    }

    public SectionScrubber(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SectionScrubber(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    protected void onFinishInflate() {
        super.onFinishInflate();
        this.elapsedLabel = (FLLabelTextView) findViewById(AppIds.scrubber_elapsed_label);
        this.durationLabel = (FLLabelTextView) findViewById(AppIds.scrubber_duration_label);
        this.seekBar = (SeekBar) findViewById(AppIds.scrubber_seek_bar);
        this.seekBar.setOnSeekBarChangeListener(this);
        // A fixed 0..10000 range that setProgress and onProgressChanged scale to and from steps.
        this.seekBar.setMax(10000);
        this.busyView = (FLBusyView) findViewById(AppIds.scrubber_busy_view);
        this.trailingView = findViewById(AppIds.scrubber_trailing_view);
        this.audioIcon = findViewById(AppIds.scrubber_audio_icon);
    }

    public final void hideLabels() {
        // Both labels are hidden together, so only elapsedLabel is checked.
        if (this.elapsedLabel.getVisibility() != View.GONE) {
            this.elapsedLabel.setVisibility(View.GONE);
            this.durationLabel.setVisibility(View.GONE);
        }
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        this.contentHeight = 0;
        // Unspecified, so these children take their natural size.
        int mu = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        if (this.elapsedLabel.getVisibility() != View.GONE) {
            this.elapsedLabel.measure(mu, mu);
            this.durationLabel.measure(mu, mu);
        }
        if (this.trailingView.getVisibility() != View.GONE) {
            this.trailingView.measure(mu, mu);
        }
        // The busy view is square, with the trailing view's height as its side.
        int side = MeasureSpec.makeMeasureSpec(this.trailingView.getMeasuredHeight(), MeasureSpec.EXACTLY);
        this.busyView.measure(side, side);
        // Width reserved on each side of the centre row.
        int trailingLaneWidth = this.trailingView.getMeasuredWidth() + this.busyView.getMeasuredWidth();
        this.audioIcon.measure(mu, mu);
        this.contentHeight = Math.max(this.busyView.getMeasuredHeight(), this.trailingView.getMeasuredHeight());
        this.contentHeight = Math.max(this.contentHeight, this.audioIcon.getMeasuredHeight());
        this.contentHeight = Math.max(this.contentHeight, this.durationLabel.getMeasuredHeight());
        int centerPaneInset = (getResources().getDimensionPixelSize(DimenIds2.scrubber_spacing) * 2) + trailingLaneWidth;
        // The centre row gets the full width minus both labels, the spacing lane on each side and
        // the busy spacing. Example: width 1000, labels of 60, spacing 8, lane 50 and busy spacing
        // 10 give 1000 - 120 - 132 - 10 = 738.
        int availableWidthInCenterPane = width - this.elapsedLabel.getMeasuredWidth() - this.durationLabel.getMeasuredWidth()
                - centerPaneInset * 2 - getResources().getDimensionPixelSize(DimenIds2.scrubber_busy_spacing);
        int barHeight = this.seekBar.getLayoutParams().height;
        this.contentHeight = Math.max(this.contentHeight, barHeight);
        // Preferred bar width is one step drawable per step, capped by the centre room, e.g. 40 px
        // x 5 steps = 200.
        int preferredWidth = getResources().getDrawable(DrawableRes.scrubber_step).getMinimumWidth() * this.stepCount;
        this.seekBar.measure(MeasureSpec.makeMeasureSpec(Math.min(preferredWidth, availableWidthInCenterPane), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(barHeight, MeasureSpec.EXACTLY));
        // Height comes from the spec only; contentHeight is reported separately.
        setMeasuredDimension(width, MeasureSpec.getSize(heightMeasureSpec));
    }

    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int w = r - l;
        int h = b - t;
        int childCount = getChildCount();
        int maxHeight = 0;
        // Each child is aligned within a band as tall as the tallest child.
        for (int j = childCount - 1; j >= 0; j--) {
            maxHeight = Math.max(getChildAt(j).getMeasuredHeight(), maxHeight);
        }
        int trailingLaneWidth = this.trailingView.getMeasuredWidth() + this.busyView.getMeasuredWidth();
        int[] bounds = centerVertically(this.audioIcon, maxHeight, h);
        this.audioIcon.layout(0, bounds[0], this.audioIcon.getMeasuredWidth(), bounds[1]);
        bounds = centerVertically(this.elapsedLabel, maxHeight, h);
        // childCount is reused as the x cursor. It starts where the label, bar, label row is
        // centred between the two lanes. With width 1000, lanes 50, labels 60, bar 200 and spacing
        // 8 this is (1000 - 100 - 320 - 16) / 2 + 50 = 332.
        childCount = (((w - (trailingLaneWidth * 2)) - ((this.elapsedLabel.getMeasuredWidth() + this.seekBar.getMeasuredWidth()) + this.durationLabel.getMeasuredWidth())) - (getResources().getDimensionPixelSize(DimenIds2.scrubber_spacing) * 2)) / 2;
        childCount += trailingLaneWidth;
        if (this.elapsedLabel.getVisibility() != View.GONE) {
            this.elapsedLabel.layout(childCount, bounds[0], childCount + this.elapsedLabel.getMeasuredWidth(), bounds[1]);
        }
        childCount += this.elapsedLabel.getMeasuredWidth() + getResources().getDimensionPixelSize(DimenIds2.scrubber_spacing);
        bounds = centerVertically(this.seekBar, maxHeight, h);
        this.seekBar.layout(childCount, bounds[0], childCount + this.seekBar.getMeasuredWidth(), bounds[1]);
        childCount += this.seekBar.getMeasuredWidth() + getResources().getDimensionPixelSize(DimenIds2.scrubber_spacing);
        bounds = centerVertically(this.durationLabel, maxHeight, h);
        if (this.durationLabel.getVisibility() != View.GONE) {
            this.durationLabel.layout(childCount, bounds[0], childCount + this.durationLabel.getMeasuredWidth(), bounds[1]);
        }
        // The busy view follows the duration label after the busy spacing.
        childCount += this.durationLabel.getMeasuredWidth() + getResources().getDimensionPixelSize(DimenIds2.scrubber_busy_spacing);
        bounds = centerVertically(this.busyView, maxHeight, h);
        this.busyView.layout(childCount, bounds[0], childCount + this.busyView.getMeasuredWidth(), bounds[1]);
        bounds = centerVertically(this.trailingView, maxHeight, h);
        if (this.trailingView.getVisibility() != View.GONE) {
            // The trailing view is right-aligned at the view's edge, independent of the cursor.
            this.trailingView.layout(w - this.trailingView.getMeasuredWidth(), bounds[0], w, bounds[1]);
        }
    }

    /**
     * Returns {top, bottom} for a child centred inside a band of regionHeight whose bottom is at
     * centerY. onLayout passes the view height, so the band sits at the bottom. Example: centerY
     * 100, region 40 and child 20 give {70, 90}.
     */
    private static int[] centerVertically(View view, int regionHeight, int centerY) {
        int top = centerY - ((regionHeight - view.getMeasuredHeight()) / 2);
        int[] bounds = new int[]{top - view.getMeasuredHeight(), top};
        return bounds;
    }

    public boolean isOpaque() {
        // Not opaque, so whatever lies behind the scrubber is drawn too.
        return false;
    }

    public final void setStepCount(int count) {
        FlipboardManager.assertUiThread();
        if (count != this.stepCount) {
            this.stepCount = count;
            // The bar's preferred width depends on stepCount, and the stored step must be rescaled
            // to the new step size.
            this.seekBar.requestLayout();
            setProgress(this.progress);
        }
    }

    public final void setProgress(int progress) {
        FlipboardManager.assertUiThread();
        // Maps a step onto the 0..10000 bar range, e.g. step 2 of 5 steps gives 2 / 4 x 10000 =
        // 5000.
        this.seekBar.setProgress(Math.round((((float) (1.0d * ((double) progress))) / ((float) (this.stepCount - 1))) * ((float) this.seekBar.getMax())));
        this.progress = progress;
    }

    public final void setBusyVisible(boolean visible) {
        FlipboardManager.assertUiThread();
        // Invisible still takes space, so layout does not shift.
        if (visible) {
            this.busyView.setVisibility(View.VISIBLE);
        } else {
            this.busyView.setVisibility(View.INVISIBLE);
        }
    }

    public final void setTrailingVisible(boolean visible) {
        FlipboardManager.assertUiThread();
        // As with the busy view, INVISIBLE keeps the trailing lane's width in measure and layout.
        if (visible) {
            this.trailingView.setVisibility(View.VISIBLE);
        } else {
            this.trailingView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Paints the audio icon, labels, trailing view and seek bar onto the given canvas at their
     * laid-out offsets; the busy view is not drawn here.
     */
    public final void drawScrubber(Canvas canvas, int position) {
        FlipboardManager.assertUiThread();
        if (this.audioIcon.getVisibility() == View.VISIBLE) {
            canvas.save();
            canvas.translate((float) this.audioIcon.getLeft(), (float) this.audioIcon.getTop());
            this.audioIcon.draw(canvas);
            canvas.restore();
        }
        if (this.elapsedLabel.getVisibility() != View.GONE) {
            canvas.save();
            canvas.translate((float) this.elapsedLabel.getLeft(), (float) this.elapsedLabel.getTop());
            this.elapsedLabel.draw(canvas);
            canvas.restore();
        }
        if (this.durationLabel.getVisibility() != View.GONE) {
            canvas.save();
            canvas.translate((float) this.durationLabel.getLeft(), (float) this.durationLabel.getTop());
            this.durationLabel.draw(canvas);
            canvas.restore();
        }
        if (this.trailingView.getVisibility() != View.GONE) {
            canvas.save();
            canvas.translate((float) this.trailingView.getLeft(), (float) this.trailingView.getTop());
            this.trailingView.draw(canvas);
            canvas.restore();
        }
        int oldProgress = this.progress;
        // Draws the bar at the requested step, then restores the stored step so the visible state
        // is unchanged. onProgressChanged ignores these changes because they do not come from the
        // user.
        setProgress(position);
        canvas.save();
        canvas.translate((float) this.seekBar.getLeft(), (float) this.seekBar.getTop());
        this.seekBar.draw(canvas);
        setProgress(oldProgress);
        canvas.restore();
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags count. Example with 5 steps: a bar value of 5000 gives round(4 / 10000 x
        // 5000) = 2.
        if (fromUser) {
            int progressInt = (int) Math.round(1.0d * (this.stepCount - 1) / 10000.0d * progress);
            // The listener hears each step change once; with no listener, the stored step is not
            // updated.
            if (this.listener != null && progressInt != this.progress) {
                this.progress = progressInt;
                this.listener.onPageSelected(this.progress);
            }
        }
    }

    public final int getContentHeight() {
        return this.contentHeight;
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
        if (this.listener != null) {
            // A refresh is requested once the user lets go of the bar.
            this.listener.onRefresh();
        }
    }

    public final void setListener(SectionListener listener) {
        this.listener = listener;
    }

    public final void updateAudioIcon() {
        if (AudioManager2.instance != null) {
            Log log = AudioManager2.log;
            Object[] logArgs = {AudioManager2.instance, AudioManager2.instance.hasSong()};
        }
        // The icon is shown only while an audio manager exists and has a song; INVISIBLE keeps its
        // space.
        if (AudioManager2.instance == null || !AudioManager2.instance.hasSong()) {
            AndroidUtil.setVisibility(this.audioIcon, View.INVISIBLE);
        } else {
            AndroidUtil.setVisibility(this.audioIcon, View.VISIBLE);
        }
    }

    /** False during the first launch of the app (UserSession.isNotInLaunch). */
    boolean notInLaunch = true;

    public final void setNotInLaunch(boolean notInLaunch) {
        this.notInLaunch = notInLaunch;
    }
}
