package flipboard.gui.flip;

/** Sent to a FlipContainer's observers as the flip moves on. */
public enum FlipState {
    FLIP_STARTED, FLIP_WILL_COMPLETE, FLIP_FINISHED, FLIPS_IDLE
}
