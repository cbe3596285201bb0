package flipboard.app;

/**
 * Ids of the app's style resources, under the names the code uses.
 */
public final class AnimRes2 {

    public static final int item_popup_animation = flipboard.app.R.style.item_popup_animation;
    public static final int labelStyle = flipboard.app.R.style.labelStyle;
    public static final int popup_animation = flipboard.app.R.style.popup_animation;
    public static final int tileText = flipboard.app.R.style.tileText;
}
