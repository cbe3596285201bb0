/*
 * Collects the layout resource ids used by the code into one class, each copied from the R.layout
 * field with the same name, so callers inflate views without referring to R directly. The values
 * are ids that LayoutInflater or setContentView take. The class holds nothing but these constants
 * and makes no choice between layouts. A name that R.layout lacks stops the build.
 */
package flipboard.app;

/**
 * Ids of the app's layout resources, under the names the code uses.
 */
public final class LayoutRes {

    /**
     * CONTENT_DRAWER_VIEW and content_drawer_view differ only in case. They are two separate
     * fields backed by two separate R fields, so a change to one does not reach the other.
     */
    public static final int CONTENT_DRAWER_PHONE = flipboard.app.R.layout.CONTENT_DRAWER_PHONE;
    public static final int CONTENT_DRAWER_TABLET = flipboard.app.R.layout.CONTENT_DRAWER_TABLET;
    public static final int CONTENT_DRAWER_VIEW = flipboard.app.R.layout.CONTENT_DRAWER_VIEW;
    /**
     * D is copied from R.layout.D like every other field here.
     */
    public static final int D = flipboard.app.R.layout.D;
    public static final int action_bar_button = flipboard.app.R.layout.action_bar_button;
    public static final int action_bar_popup = flipboard.app.R.layout.action_bar_popup;
    public static final int action_bar_popup_item = flipboard.app.R.layout.action_bar_popup_item;
    public static final int action_bar_toggle_button = flipboard.app.R.layout.action_bar_toggle_button;
    /**
     * Many layouts come in a plain form and a _tablet form, such as ad_item and
     * ad_image_item_tablet or album_item and album_item_tablet. Each form is its own id, and this
     * class does not decide which one a device gets.
     */
    public static final int ad_image_item_tablet = flipboard.app.R.layout.ad_image_item_tablet;
    public static final int ad_item = flipboard.app.R.layout.ad_item;
    public static final int album_item = flipboard.app.R.layout.album_item;
    public static final int album_item_tablet = flipboard.app.R.layout.album_item_tablet;
    public static final int audio_item = flipboard.app.R.layout.audio_item;
    public static final int audio_item_tablet = flipboard.app.R.layout.audio_item_tablet;
    public static final int avatar_list_item = flipboard.app.R.layout.avatar_list_item;
    /**
     * The camelCase names here and below, such as cacheInfoRow, come straight from their R fields.
     */
    public static final int cacheInfoRow = flipboard.app.R.layout.cacheInfoRow;
    public static final int chooseAccountPage = flipboard.app.R.layout.chooseAccountPage;
    public static final int composeActivity = flipboard.app.R.layout.composeActivity;
    public static final int content_drawer_view = flipboard.app.R.layout.content_drawer_view;
    public static final int content_guide = flipboard.app.R.layout.content_guide;
    public static final int create_account = flipboard.app.R.layout.create_account;
    public static final int daydream_settings = flipboard.app.R.layout.daydream_settings;
    public static final int empty_section = flipboard.app.R.layout.empty_section;
    public static final int filtered_item = flipboard.app.R.layout.filtered_item;
    public static final int flipboard_account_view = flipboard.app.R.layout.flipboard_account_view;
    public static final int flipmag_detail_tablet = flipboard.app.R.layout.flipmag_detail_tablet;
    public static final int flipmag_detail_view = flipboard.app.R.layout.flipmag_detail_view;
    /**
     * headerTile and imageTile sit next to the snake_case names. Their spelling follows their R
     * fields and says nothing different about the layouts.
     */
    public static final int headerTile = flipboard.app.R.layout.headerTile;
    public static final int imageTile = flipboard.app.R.layout.imageTile;
    public static final int image_detail_tablet = flipboard.app.R.layout.image_detail_tablet;
    public static final int image_item = flipboard.app.R.layout.image_item;
    public static final int image_item_tablet = flipboard.app.R.layout.image_item_tablet;
    /**
     * The item action bar has two separate layouts, top and bottom, each with its own id.
     */
    public static final int item_action_bar_bottom = flipboard.app.R.layout.item_action_bar_bottom;
    public static final int item_action_bar_top = flipboard.app.R.layout.item_action_bar_top;
    public static final int item_page = flipboard.app.R.layout.item_page;
    public static final int item_popup = flipboard.app.R.layout.item_popup;
    public static final int list_item_tablet = flipboard.app.R.layout.list_item_tablet;
    public static final int post_item = flipboard.app.R.layout.post_item;
    public static final int post_item_tablet = flipboard.app.R.layout.post_item_tablet;
    /**
     * post_item_tablet_enumerated is a third id beside post_item and post_item_tablet, not a flag
     * on either of them.
     */
    public static final int post_item_tablet_enumerated = flipboard.app.R.layout.post_item_tablet_enumerated;
    /**
     * rssDetail and rssDetailTablet follow the same plain/tablet pairing as the _tablet names,
     * spelled in camelCase.
     */
    public static final int rssDetail = flipboard.app.R.layout.rssDetail;
    public static final int rssDetailTablet = flipboard.app.R.layout.rssDetailTablet;
    public static final int search_suggestion_label = flipboard.app.R.layout.search_suggestion_label;
    public static final int search_suggestion_row = flipboard.app.R.layout.search_suggestion_row;
    /**
     * The section preview uses three layouts: the preview, its cover story and its items.
     */
    public static final int section_preview = flipboard.app.R.layout.section_preview;
    public static final int section_preview_cover_story = flipboard.app.R.layout.section_preview_cover_story;
    public static final int section_preview_item = flipboard.app.R.layout.section_preview_item;
    public static final int section_scrubber = flipboard.app.R.layout.section_scrubber;
    public static final int settingRow = flipboard.app.R.layout.settingRow;
    public static final int social_card = flipboard.app.R.layout.social_card;
    public static final int statusDetail = flipboard.app.R.layout.statusDetail;
    public static final int status_item_tablet = flipboard.app.R.layout.status_item_tablet;
    public static final int subsection = flipboard.app.R.layout.subsection;
    public static final int subsection_list = flipboard.app.R.layout.subsection_list;
    /**
     * The toc_ layouts are separate ids for the cover page, the tablet cover story page and the
     * regular page.
     */
    public static final int toc_cover_page = flipboard.app.R.layout.toc_cover_page;
    public static final int toc_cover_story_page_tablet = flipboard.app.R.layout.toc_cover_story_page_tablet;
    public static final int toc_page = flipboard.app.R.layout.toc_page;
    public static final int update_account = flipboard.app.R.layout.update_account;
    public static final int video_detail_tablet = flipboard.app.R.layout.video_detail_tablet;
    public static final int video_item = flipboard.app.R.layout.video_item;
    public static final int video_item_tablet = flipboard.app.R.layout.video_item_tablet;
    public static final int video_player = flipboard.app.R.layout.video_player;
    /**
     * Each widget size has its own layout and its own _placeholder layout, six ids in all.
     */
    public static final int widget_medium = flipboard.app.R.layout.widget_medium;
    public static final int widget_medium_large = flipboard.app.R.layout.widget_medium_large;
    public static final int widget_medium_large_placeholder = flipboard.app.R.layout.widget_medium_large_placeholder;
    public static final int widget_medium_placeholder = flipboard.app.R.layout.widget_medium_placeholder;
    public static final int widget_small = flipboard.app.R.layout.widget_small;
    public static final int widget_small_placeholder = flipboard.app.R.layout.widget_small_placeholder;
    /**
     * youtube_player and video_player are two different layout ids.
     */
    public static final int youtube_player = flipboard.app.R.layout.youtube_player;
}
