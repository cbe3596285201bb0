/*
 * Runs on the main thread to give an audio item its background image, built by
 * AudioItemView.createBackground from the freshly loaded bitmap or, when there is none, from the
 * thumbnail view's current drawable.
 */
package flipboard.gui.item;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import flipboard.io.ImageError;

final class AudioImageUpdater implements Runnable {
    final AudioItemImageListener parent;
    final ImageError result;

    AudioImageUpdater(AudioItemImageListener audioItemImageListener, ImageError result) {
        parent = audioItemImageListener;
        this.result = result;
    }

    @Override
    public final void run() {
        // Acts only while the image view is hidden, so once a background is shown, later results
        // are ignored; with neither a bitmap nor a thumbnail drawable the view stays hidden.
        if (parent.imageView.getVisibility() == View.GONE) {
            Bitmap loadedBitmap = null;
            if (result != null) {
                loadedBitmap = result.getBitmap();
            }
            if (loadedBitmap != null) {
                parent.imageView.setVisibility(View.VISIBLE);
                parent.imageView.setBitmap(AudioItemView.createBackground(loadedBitmap));
            } else {
                // Check whether there's a bitmap in the thumbview
                Drawable d = parent.thumbView.getDrawable();
                if (d != null) {
                    parent.imageView.setVisibility(View.VISIBLE);
                    parent.imageView.setBitmap(AudioItemView.createBackground(AudioItemView.drawableToBitmap(d)));
                }
            }
        }
    }
}
