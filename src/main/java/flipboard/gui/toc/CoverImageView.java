/*
 * Shows cover images for a cover page, giving each loaded image a one-second fade-in plus one slow
 * motion, either a zoom about a focus point or a pan along the image's longer axis, and then
 * schedules ResetCoverTask to move the page to its next cover. The choice of motion is kept on the
 * page between covers. page.callbacks holds the last motion type, so two zooms never run back to
 * back. page.loader flips the pan direction each time, so successive pans alternate. Without an
 * item, setBackgroundResId stands in for the cover and still schedules the next one.
 */
package flipboard.gui.toc;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.PointF;
import android.os.Build;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import flipboard.gui.FLImageView;
import flipboard.gui.ScaleMode;
import flipboard.io.ImageError;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;

final class CoverImageView extends FLImageView {
    final CoverPage page;
    FeedItem currentItem;

    CoverImageView(final CoverPage page, Context context) {
        super(context);
        this.page = page;
        setScaleType(ScaleMode.FIT);
        this.cancelLoad();

        // setLayerType exists only from Honeycomb on, so older devices skip it; a hardware layer
        // lets the long animations transform an already rendered image.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            this.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
    }

    @Override
    public final void setImageItem(FeedItem image) {
        // Kept so onBitmapLoaded can read the item's focus point.
        this.currentItem = image;
        super.setImageItem(image);
    }

    /**
     * Builds one AnimationSet per loaded bitmap: the fade, an optional fixed zoom, and the zoom or
     * pan motion. It then starts the set, shows the view and schedules the next cover.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    protected final void onBitmapLoaded(ImageError result) {
        AnimationSet set = new AnimationSet(true);

        Animation fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setAnimationListener(new FadeListener(this));
        fadeIn.setDuration(1000);
        set.addAnimation(fadeIn);

        // Example: a 1600x900 image gives imageAspect 1.78; a 1000x1000 view gives screenAspect
        // 1.0, so delta is 0.78.
        final float imageAspect = (float) result.getWidth() / (float) result.getHeight();
        final float screenAspect = (float) getMeasuredWidth() / (float) getMeasuredHeight();
        final float delta = Math.abs(imageAspect - screenAspect);
        float minzoom;
        // minzoom is the larger aspect divided by the smaller, using the laid-out size, and is
        // never below 1 when that matches the measured size; with the example above it is 1.78/1.0
        // = 1.78, the scale that makes the fitted image fill the view.
        if (screenAspect > imageAspect) {
            minzoom = (float) getWidth() / (float) result.getWidth() * (float) result.getHeight() / getHeight();
        } else {
            minzoom = (float) getHeight() / (float) result.getHeight() * (float) result.getWidth() / getWidth();
        }

        final Animation pan;
        final long duration;
        // Zoom is chosen only if the last motion was not a zoom, and then either the aspects are
        // close (delta under 0.2) or, for delta under 1, with an 80% chance; otherwise the image
        // pans.
        if (page.callbacks != MotionType.ZOOM && (delta < 0.2 || (delta < 1 && Math.random() > 0.2))) {
            // Extra zoom between 0.25 and 0.75 on top of minzoom.
            float scale = (float) (Math.random() / 2 + 0.25);

            // Focus defaults to the centre; the item's focus point overrides it, read as fractions
            // of the view size because the pivots are RELATIVE_TO_SELF.
            float focusX = 0.5f;
            float focusY = 0.5f;
            if (currentItem != null) {
                PointF cropHint = currentItem.getFocusPoint();
                if (cropHint != null) {
                    focusX = cropHint.x;
                    focusY = cropHint.y;
                }
            }

            // Even chance of zooming in from minzoom or out to it.
            if (Math.random() > 0.5) {
                pan = new ScaleAnimation(minzoom, minzoom + scale, minzoom, minzoom + scale, ScaleAnimation.RELATIVE_TO_SELF, focusX, ScaleAnimation.RELATIVE_TO_SELF, focusY);
            } else {
                pan = new ScaleAnimation(minzoom + scale, minzoom, minzoom + scale, minzoom, ScaleAnimation.RELATIVE_TO_SELF, focusX, ScaleAnimation.RELATIVE_TO_SELF, focusY);
            }
            duration = 7000;
            page.callbacks = MotionType.ZOOM;
        } else {
            // A wider image pans sideways, a taller one up and down, each over minzoom - 1 of the
            // view's own size; at minzoom 1.78 that is 0.78 of the width or height.
            if (imageAspect > screenAspect) { // Scroll left & right
                // OPPOSITE moves from 0 towards minzoom - 1 and sets NORMAL; any other value moves
                // the reverse way and sets OPPOSITE, so the next pan runs back.
                if (page.loader == SlideDirection.OPPOSITE) {
                    pan = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, minzoom - 1, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0);
                    page.loader = SlideDirection.NORMAL;
                } else {
                    pan = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, minzoom - 1, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0);
                    page.loader = SlideDirection.OPPOSITE;
                }
                // Constant zoom at minzoom pivoted on the right edge; fill before and after keep
                // the image enlarged during the 1 s start offset and after the pan ends.
                ScaleAnimation zoom = new ScaleAnimation(minzoom, minzoom, minzoom, minzoom, ScaleAnimation.RELATIVE_TO_SELF, 1, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
                zoom.setFillBefore(true);
                zoom.setFillAfter(true);
                set.addAnimation(zoom);
                page.callbacks = MotionType.TRANSLATE_X;
            } else { // Scroll top & bottom
                if (page.loader == SlideDirection.OPPOSITE) {
                    pan = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, minzoom - 1);
                    page.loader = SlideDirection.NORMAL;
                } else {
                    pan = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, minzoom - 1, TranslateAnimation.RELATIVE_TO_SELF, 0);
                    page.loader = SlideDirection.OPPOSITE;
                }
                ScaleAnimation zoom = new ScaleAnimation(minzoom, minzoom, minzoom, minzoom, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 1);
                zoom.setFillBefore(true);
                zoom.setFillAfter(true);
                set.addAnimation(zoom);
                page.callbacks = MotionType.TRANSLATE_Y;
            }
            // Only pans get easing; zooms run at the default interpolation.
            pan.setInterpolator(new AccelerateDecelerateInterpolator());
            duration = 9000;
        }

        pan.setDuration(duration);
        // The motion starts once the 1000 ms fade has finished.
        pan.setStartOffset(1000);
        pan.setFillBefore(true);
        pan.setFillAfter(true);
        set.addAnimation(pan);

        set.setFillAfter(true);
        set.setFillBefore(true);

        this.startAnimation(set);
        this.setVisibility(View.VISIBLE);
        // Next cover is due 200 ms before the motion ends: 7000 + 1000 - 200 = 7800 ms for a zoom,
        // 9800 ms for a pan.
        FlipboardManager.instance.postToMainAfter(duration + 1000 - 200, new ResetCoverTask(this));
    }

    /** The first cover since the page was made shows up without the author image animation. */
    boolean first;

    /**
     * Stores the flag and gives setAnimated the same value.
     */
    final void setFirst(boolean first) {
        this.first = first;
        setAnimated(first);
    }

    /** Ready for a new image: no motion left from a cover before. */
    final void prepare() {
        // Clearing the animation drops the fill-after transform the previous set left on the view.
        clearAnimation();
        setCropToFill(true);
    }

    /** No item to show: a plain background stands for the cover until the next one is due. */
    final void setBackgroundResId(int resId) {
        setBackgroundResource(resId);
        setVisibility(View.VISIBLE);
        // Five seconds is shorter than any animated cover, since nothing moves here.
        FlipboardManager.instance.postToMainAfter(5000, new ResetCoverTask(this));
    }
}
