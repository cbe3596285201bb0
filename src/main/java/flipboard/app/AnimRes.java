/*
 * Gives each animation resource used by the code a constant in one class, holding the id from the
 * generated R.anim field of the same name. Callers can pass these ids wherever an animation
 * resource id is expected. A name that R.anim lacks stops the build.
 */
package flipboard.app;

/**
 * Ids of the app's anim resources, under the names the code uses.
 */
public final class AnimRes {

    /**
     * These two keep the upper-case spelling of their R fields; every constant here has exactly
     * the name of the R.anim field it copies.
     */
    public static final int SLIDE_IN_LEFT = flipboard.app.R.anim.SLIDE_IN_LEFT;
    public static final int SLIDE_OUT_RIGHT = flipboard.app.R.anim.SLIDE_OUT_RIGHT;
    /**
     * Enter and exit animations come in pairs by name, such as back_enter with back_exit or
     * detailEnter with detailExit, but each is its own id and nothing here ties a pair together.
     */
    public static final int back_enter = flipboard.app.R.anim.back_enter;
    public static final int back_exit = flipboard.app.R.anim.back_exit;
    public static final int close_exit = flipboard.app.R.anim.close_exit;
    public static final int detailEnter = flipboard.app.R.anim.detailEnter;
    public static final int detailExit = flipboard.app.R.anim.detailExit;
    public static final int drawer_slide_in = flipboard.app.R.anim.drawer_slide_in;
    public static final int enter = flipboard.app.R.anim.enter;
    public static final int enterAnim = flipboard.app.R.anim.enterAnim;
    public static final int exit = flipboard.app.R.anim.exit;
    public static final int exitAnim = flipboard.app.R.anim.exitAnim;
    public static final int exit_animation = flipboard.app.R.anim.exit_animation;
    public static final int image_detail_enter = flipboard.app.R.anim.image_detail_enter;
    public static final int image_detail_exit = flipboard.app.R.anim.image_detail_exit;
    public static final int navigate_up_in = flipboard.app.R.anim.navigate_up_in;
    public static final int navigate_up_out = flipboard.app.R.anim.navigate_up_out;
    public static final int player_enter = flipboard.app.R.anim.player_enter;
    public static final int pulse_hint_pop = flipboard.app.R.anim.pulse_hint_pop;
    /**
     * search_flip_in and search_flip_out are separate ids; swapping one for the other only changes
     * which animation plays.
     */
    public static final int search_flip_in = flipboard.app.R.anim.search_flip_in;
    public static final int search_flip_out = flipboard.app.R.anim.search_flip_out;
    public static final int subsection_enter = flipboard.app.R.anim.subsection_enter;
}
