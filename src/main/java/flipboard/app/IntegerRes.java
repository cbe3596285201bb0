package flipboard.app;

/**
 * Ids of the app's integer resources, under the names the code uses.
 */
public final class IntegerRes {

    public static final int tileTextMaxLines = flipboard.app.R.integer.tileTextMaxLines;
}
