package flipboard.activities;

/**
 * Asked first when the back key is pressed on a FlipboardActivity; returns true if it handled it.
 */
public interface BackPressHandler {
    boolean onBackPressed();
}
