package flipboard.gui.toc;

/** Which way the last cover image pan went, so the next one goes the other way. */
public enum SlideDirection {
    NORMAL, OPPOSITE
}
