package flipboard.app;

/**
 * Ids of the app's menu resources, under the names the code uses.
 */
public final class MenuRes {

    public static final int section_page = flipboard.app.R.menu.section_page;
    public static final int shared_actions = flipboard.app.R.menu.shared_actions;
    public static final int toc_actions = flipboard.app.R.menu.toc_actions;
}
