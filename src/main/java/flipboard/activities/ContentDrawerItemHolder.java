package flipboard.activities;

import android.view.View;

import flipboard.gui.FLImageView;
import flipboard.gui.FLTextView;

/**
 * @see flipboard.activities.ContentDrawerAdapter
 */
public final class ContentDrawerItemHolder {
    /**
     * Title of the section.
     */
    public FLTextView titleView;

    /**
     * Dividing line.
     */
    public View divider;

    /**
     * Icon for the section.
     */
    public FLImageView iconView;

    /**
     * Top line.
     */
    public View topLine;

    /**
     * Bottom line.
     */
    public View bottomLine;
}
