package flipboard.app;

/**
 * Ids of the app's integer resources, under the names the code uses.
 */
public final class IntegerIds {

    public static final int toc_column_count = flipboard.app.R.integer.toc_column_count;
    public static final int toc_grid_long_side = flipboard.app.R.integer.toc_grid_long_side;
    public static final int toc_grid_short_side = flipboard.app.R.integer.toc_grid_short_side;
    public static final int toc_row_count = flipboard.app.R.integer.toc_row_count;
}
