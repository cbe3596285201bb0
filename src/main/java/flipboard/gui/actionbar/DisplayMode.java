package flipboard.gui.actionbar;

/**
 * How an action bar and its menu icons are drawn: the normal dark icons, grey icons (social bar)
 * or inverted white icons for dark backgrounds.
 */
public enum DisplayMode {
    NORMAL,
    GREY,
    INVERTED
}
