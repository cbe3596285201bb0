package flipboard.widget;

import java.util.TimerTask;

import flipboard.io.ImageError;

/**
 * Releases the two images a widget update used, once the widget host has had time to draw them.
 */
final class RenderTask extends TimerTask {
    final FlipboardWidget widget;
    final ImageError image;
    final ImageError fallback;

    RenderTask(FlipboardWidget widget, ImageError image, ImageError fallback) {
        this.widget = widget;
        this.image = image;
        this.fallback = fallback;
    }

    @Override
    public final void run() {
        if (image != null) {
            image.release();
        }
        if (fallback != null) {
            fallback.release();
        }
    }
}
