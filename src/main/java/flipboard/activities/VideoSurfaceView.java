/*
 * Video view that sizes itself from the video rather than the layout. setVideoSize computes a
 * fitted size, fixes the surface to it and requests layout, and onMeasure reports that size
 * unchanged. Touches toggle the activity's media controller.
 */
package flipboard.activities;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.VideoView;

import flipboard.app.FlipboardApplication;

final class VideoSurfaceView extends VideoView {
    final VideoActivity activity;
    int videoWidth;
    int videoHeight;

    VideoSurfaceView(VideoActivity videoActivity, Context context) {
        super(context);
        activity = videoActivity;
        // 480 by 360 is used until setVideoSize gets non-zero dimensions.
        videoWidth = 480;
        videoHeight = 360;
    }

    final void setVideoSize(int width, int height) {
        if (!(width == 0 || height == 0)) {
            if (VideoActivity.access$000(this.activity) == 2) {
                int min = Math.min(FlipboardApplication.instance.getScreenWidth(), FlipboardApplication.instance.getScreenHeight());
                int max = Math.max(FlipboardApplication.instance.getScreenWidth(), FlipboardApplication.instance.getScreenHeight());
                // Cross products compare aspect ratios without division. For example, a 1920x1080
                // video on a 1280x720 screen gives equal products, so the else branch gives width
                // 720*1920/1080 = 1280 and height 720.
                if (width * min > height * max) {
                    this.videoWidth = max;
                    this.videoHeight = (height * max) / width;
                } else {
                    this.videoWidth = (min * width) / height;
                    this.videoHeight = min;
                }
            } else {
                // The video takes the screen's short side as width and keeps its ratio; 720 wide
                // with a 1920x1080 video gives height 405.
                int min = Math.min(FlipboardApplication.instance.getScreenWidth(), FlipboardApplication.instance.getScreenHeight());
                Math.max(FlipboardApplication.instance.getScreenWidth(), FlipboardApplication.instance.getScreenHeight());
                this.videoWidth = min;
                this.videoHeight = (min * height) / width;
            }
            getHolder().setFixedSize(this.videoWidth, this.videoHeight);
            requestLayout();
            invalidate();
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent motionEvent) {
        if (this.activity.resumed && !this.activity.isFinishing()) {
            if (this.activity.mediaController.isShowing()) {
                this.activity.mediaController.hide();
            } else {
                this.activity.mediaController.show(5000);
            }
        }
        // Returns false, so the touch is not consumed.
        return false;
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(this.videoWidth, this.videoHeight);
    }
}
