package flipboard.gui.toc;

/** The last motion of a cover image (CoverImageView): a zoom, or a pan along one axis. */
public enum MotionType {
    ZOOM, TRANSLATE_X, TRANSLATE_Y
}
