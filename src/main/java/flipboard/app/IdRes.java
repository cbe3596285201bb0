/*
 * Names view and menu-item ids from R.id, each under the name of its R field. section_title here
 * is R.id.section_title, a different id from ColorRes.section_title.
 */
package flipboard.app;

/**
 * Ids of the app's id resources, under the names the code uses.
 */
public final class IdRes {

    /**
     * The menu_ ids come before the section_ ids, and each is copied unchanged from R.id.
     */
    public static final int menu_add = flipboard.app.R.id.menu_add;
    public static final int menu_close = flipboard.app.R.id.menu_close;
    public static final int menu_hidden_from_page = flipboard.app.R.id.menu_hidden_from_page;
    public static final int menu_item_phone_only = flipboard.app.R.id.menu_item_phone_only;
    public static final int menu_removed_from_page = flipboard.app.R.id.menu_removed_from_page;
    public static final int menu_share = flipboard.app.R.id.menu_share;
    public static final int section_image = flipboard.app.R.id.section_image;
    public static final int section_share_button = flipboard.app.R.id.section_share_button;
    public static final int section_share_icon = flipboard.app.R.id.section_share_icon;
    public static final int section_title = flipboard.app.R.id.section_title;
    public static final int section_title_image = flipboard.app.R.id.section_title_image;
}
