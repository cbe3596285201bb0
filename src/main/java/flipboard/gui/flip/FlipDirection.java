package flipboard.gui.flip;

/** The way a page turns: NEXT moves to the following page, PREVIOUS back to the one before. */
public enum FlipDirection {
    NEXT, PREVIOUS
}
