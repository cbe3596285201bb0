package flipboard.app;

/**
 * Ids of the app's dimen resources, under the names the code uses.
 */
public final class DimenRes {

    public static final int divider_inset = flipboard.app.R.dimen.divider_inset;
    public static final int page_compact_padding = flipboard.app.R.dimen.page_compact_padding;
    public static final int page_edge_padding = flipboard.app.R.dimen.page_edge_padding;
    public static final int page_item_padding = flipboard.app.R.dimen.page_item_padding;
}
