/*
 * Collects the color resource ids used by the code into one class, each copied from the R.color
 * field of the same name. These are ids, not colors: getting the ARGB value means resolving the id
 * through Android's Resources. A field whose name R.color lacks stops the build.
 */
package flipboard.app;

/**
 * Ids of the app's color resources, under the names the code uses.
 */
public final class ColorRes {

    public static final int detail_background = flipboard.app.R.color.detail_background;
    /**
     * e and g are copied from R.color under the same names as the other fields.
     */
    public static final int e = flipboard.app.R.color.e;
    public static final int emptyTileText = flipboard.app.R.color.emptyTileText;
    public static final int g = flipboard.app.R.color.g;
    public static final int imageDetailBackground = flipboard.app.R.color.imageDetailBackground;
    public static final int page_background = flipboard.app.R.color.page_background;
    public static final int page_background_highlight = flipboard.app.R.color.page_background_highlight;
    /**
     * The three placeholder colors are separate ids, and nothing in this class picks among them.
     */
    public static final int placeholderColor1 = flipboard.app.R.color.placeholderColor1;
    public static final int placeholderColor2 = flipboard.app.R.color.placeholderColor2;
    public static final int placeholderColor3 = flipboard.app.R.color.placeholderColor3;
    public static final int player_background_portrait = flipboard.app.R.color.player_background_portrait;
    public static final int popup_background = flipboard.app.R.color.popup_background;
    public static final int popup_border = flipboard.app.R.color.popup_border;
    public static final int search_suggestion_group = flipboard.app.R.color.search_suggestion_group;
    public static final int section_divider = flipboard.app.R.color.section_divider;
    /**
     * section_title and section_title_white are distinct ids. ColorRes.section_title comes from
     * R.color, so it is a different value from IdRes.section_title, which comes from R.id.
     */
    public static final int section_title = flipboard.app.R.color.section_title;
    public static final int section_title_white = flipboard.app.R.color.section_title_white;
    public static final int service_prompt_highlight = flipboard.app.R.color.service_prompt_highlight;
    /**
     * text_count_exceeded and text_count_ok are two ids, and choosing between them is up to the
     * caller.
     */
    public static final int text_count_exceeded = flipboard.app.R.color.text_count_exceeded;
    public static final int text_count_ok = flipboard.app.R.color.text_count_ok;
    public static final int text_hyperlink = flipboard.app.R.color.text_hyperlink;
    /**
     * The pressed-button colors come in a plain variant and a _white variant, each its own id.
     */
    public static final int title_button_pressed = flipboard.app.R.color.title_button_pressed;
    public static final int title_button_pressed_white = flipboard.app.R.color.title_button_pressed_white;
    public static final int toc_accent = flipboard.app.R.color.toc_accent;
    public static final int unreadTitle = flipboard.app.R.color.unreadTitle;
    public static final int video_background = flipboard.app.R.color.video_background;
    public static final int windowBackground = flipboard.app.R.color.windowBackground;
}
