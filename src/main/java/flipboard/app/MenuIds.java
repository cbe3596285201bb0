package flipboard.app;

/**
 * Ids of the app's menu resources, under the names the code uses.
 */
public final class MenuIds {

    public static final int avatarMenu = flipboard.app.R.menu.avatarMenu;
}
