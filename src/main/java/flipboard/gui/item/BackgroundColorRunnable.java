/*
 * Runnable that sets the image detail view's background to the imageDetailBackground color;
 * ImageDetailLoadListener posts it to the main thread so that the view is changed there.
 */
package flipboard.gui.item;

import flipboard.app.ColorRes;

final class BackgroundColorRunnable implements Runnable {
    final ImageDetailLoadListener owner;

    BackgroundColorRunnable(ImageDetailLoadListener tabletView) {
        owner = tabletView;
    }

    @Override
    public final void run() {
        owner.view.imageView.setBackgroundColor(
                owner.view.getContext().getResources()
                .getColor(ColorRes.imageDetailBackground));
    }
}
