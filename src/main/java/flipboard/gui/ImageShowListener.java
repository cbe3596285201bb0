/*
 * Callback that turns on animation for the image it receives; the object passed in has to be an
 * FLImageView.
 */
package flipboard.gui;

import flipboard.util.ActivityCallback;

final class ImageShowListener implements ActivityCallback {
    final SectionView section;

    ImageShowListener(SectionView sectionView) {
        section = sectionView;
    }

    @Override
    public final void call(Object objectValue) {
        ((FLImageView) objectValue).setAnimated(true);
    }
}
