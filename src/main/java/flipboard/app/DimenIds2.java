/*
 * Holds the dimension resource ids used by the code, each copied from the R.dimen field of the
 * same name. A field is an id, not a size: pixel values come from Resources, for example
 * getDimensionPixelSize, and follow the device's density and resource qualifiers.
 */
package flipboard.app;

/**
 * Ids of the app's dimen resources, under the names the code uses.
 */
public final class DimenIds2 {

    public static final int action_bar_height = flipboard.app.R.dimen.action_bar_height;
    public static final int buttonTouchPadding = flipboard.app.R.dimen.buttonTouchPadding;
    public static final int cover_story_subtitle_size = flipboard.app.R.dimen.cover_story_subtitle_size;
    public static final int cover_story_title_size = flipboard.app.R.dimen.cover_story_title_size;
    public static final int generic_edge_hint_margin = flipboard.app.R.dimen.generic_edge_hint_margin;
    public static final int itemMargin = flipboard.app.R.dimen.itemMargin;
    /**
     * popup_height and popup_width are two separate ids, resolved one at a time.
     */
    public static final int popup_height = flipboard.app.R.dimen.popup_height;
    public static final int popup_width = flipboard.app.R.dimen.popup_width;
    /**
     * scrubber_spacing and scrubber_busy_spacing are separate ids, so changing one dimen leaves
     * the other as it was.
     */
    public static final int scrubber_busy_spacing = flipboard.app.R.dimen.scrubber_busy_spacing;
    public static final int scrubber_spacing = flipboard.app.R.dimen.scrubber_spacing;
    public static final int section_preview_title_size = flipboard.app.R.dimen.section_preview_title_size;
    public static final int section_title_icon_padding = flipboard.app.R.dimen.section_title_icon_padding;
    public static final int section_title_min_text_size = flipboard.app.R.dimen.section_title_min_text_size;
    public static final int status_icon_size = flipboard.app.R.dimen.status_icon_size;
    /**
     * The three title text sizes are distinct ids; a caller resolves just the one it wants.
     */
    public static final int titleTextLarge = flipboard.app.R.dimen.titleTextLarge;
    public static final int titleTextMedium = flipboard.app.R.dimen.titleTextMedium;
    public static final int titleTextSmall = flipboard.app.R.dimen.titleTextSmall;
    /**
     * Each of the three toc_ dimens is its own id, with its own value in the dimen resources.
     */
    public static final int toc_cover_grid_padding = flipboard.app.R.dimen.toc_cover_grid_padding;
    public static final int toc_page_padding = flipboard.app.R.dimen.toc_page_padding;
    public static final int toc_tile_spacing = flipboard.app.R.dimen.toc_tile_spacing;
}
