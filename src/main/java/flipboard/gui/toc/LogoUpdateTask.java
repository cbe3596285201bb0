/*
 * Sets the tile's logo image from the loaded image's scale: above 0.7 it picks the large drawable,
 * otherwise the small one, using debug variants when FlipboardManager.isDebug is set. For example,
 * a scale of exactly 0.7 gets the small logo.
 */
package flipboard.gui.toc;

import flipboard.app.DrawableRes;
import flipboard.service.FlipboardManager;

final class LogoUpdateTask implements Runnable {
    final float scale;
    final ImageTileView tile;

    LogoUpdateTask(final ImageTileView tile, final float scale) {
        this.tile = tile;
        this.scale = scale;
    }

    @Override
    public final void run() {
        int imageId;
        if (FlipboardManager.isDebug) {
            if (scale > 0.7f) {
                imageId = DrawableRes.logoDebugLarge;
            } else {
                imageId = DrawableRes.logoDebugSmall;
            }
        } else if (scale > 0.7f) {
            imageId = DrawableRes.logoLarge;
        } else {
            imageId = DrawableRes.logoSmall;
        }
        tile.logoView.setImageResource(imageId);
    }
}
