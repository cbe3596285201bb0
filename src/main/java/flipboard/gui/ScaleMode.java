package flipboard.gui;

/**
 * ScaledImageView reads this only when scaling. Changing it does not rescale an image that is
 * already prepared.
 */
public enum ScaleMode {
    /** Fill and possibly crop. */
    FILL,

    /** Keep the entire image visible inside the view with possible borders. */
    FIT
}
