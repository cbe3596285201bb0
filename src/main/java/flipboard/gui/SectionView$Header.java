/*
 * Builds and drives the action bar shown at the top of a section page. The constructor inflates
 * the section menu and, after the first launch, places its actions in the bar or the overflow.
 * bindSection fills in the title, the settings icon and the action icons for one Section, and then
 * calls updateAddButton and updateAudioButton. trackClickableItems registers only the controls
 * that are currently enabled or visible. sectionView must be assigned before bindSection or
 * updateAddButton runs, because both read its section.
 */
package flipboard.gui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import flipboard.activities.LaunchActivity;
import flipboard.app.R;
import flipboard.gui.actionbar.ActionMenu;
import flipboard.gui.actionbar.ActionMenuItem;
import flipboard.gui.actionbar.FLActionBar;
import flipboard.model.ConfigService;
import flipboard.service.Account;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.UsageTracker;
import flipboard.service.audio.AudioManager2;
import flipboard.util.AndroidUtil;

class SectionView$Header extends FLActionBar {
    /**
     * Owning view. Its section decides the search action, and its sectionAdded flag decides the
     * add button.
     */
    SectionView sectionView;
    /**
     * Set from tocStyle by bindSection. updateAddButton and updateAudioButton read it to pick the
     * white drawables, so calls made before bindSection use the normal icons.
     */
    boolean useWhiteIcons;

    public SectionView$Header(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The context is cast to Activity, so this header can only be inflated inside an Activity.
        MenuInflater menuInflater = ((Activity) getContext()).getMenuInflater();
        ActionMenu actionMenu = new ActionMenu(getContext());
        menuInflater.inflate(R.menu.section_actions, actionMenu);

        // On first launch the placements from the menu resource are kept. Otherwise four actions
        // are forced into the bar and both overflow items into the overflow menu.
        if (!LaunchActivity.isFirstLaunch()) {
            actionMenu.getItemById(R.id.section_search).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            actionMenu.getItemById(R.id.section_content_guide).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            actionMenu.getItemById(R.id.section_add).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            actionMenu.getItemById(R.id.section_overflow_first).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            actionMenu.getItemById(R.id.section_overflow_second).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            actionMenu.getItemById(R.id.section_audio).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            // Audio starts disabled. updateAudioButton enables it once a song is present.
            actionMenu.getItemById(R.id.section_audio).setEnabledState(false);
        }
        setMenu(actionMenu);
    }

    // Track all clickable items
    @Override
    public final void trackClickableItems() {
        // A control is registered only while enabled, so hidden actions get no tracking name.
        ActionMenuItem add = menu.getItemById(R.id.section_add);
        if (add.isEnabled()) {
            UsageTracker.instance.register(add.createActionView(), "timelineViewAddSectionButton");
        }

        ActionMenuItem genre = menu.getItemById(R.id.section_content_guide);
        if (genre.isEnabled()) {
            UsageTracker.instance.register(genre.createActionView(), "timelineViewContentGuideButton");
        }

        // The settings icon's visibility is what bindSection uses to mark the title as tappable,
        // so the title layout is tracked only when the icon shows.
        ImageView titleLogo = (ImageView) findViewById(R.id.section_settings_icon);
        if (titleLogo.getVisibility() == VISIBLE) {
            View titleLayout = findViewById(R.id.section_title_layout);
            UsageTracker.instance.register(titleLayout, "timelineSectionTitleButton");
        }

        ActionMenuItem audio = menu.getItemById(R.id.section_audio);
        if (audio.isEnabled()) {
            UsageTracker.instance.register(audio.createActionView(), "timelineAudioControlsView");
        }
    }

    /**
     * Bind state for the given section.
     *
     * @param section        section to bind.
     * @param color          title text color.
     * @param shadowColor    title shadow color.
     * @param withBackground whether to set the header background
     */
    final void bindSection(Section section, int color, int shadowColor, boolean withBackground, boolean isFlipHeader, boolean tocStyle) {
        // Stored first, because the helper calls at the end of this method read it.
        this.useWhiteIcons = tocStyle;
        if (withBackground) {
            setBackgroundResource(R.drawable.section_header_background);
        }

        // show the title image instead of the title text where there is one
        ConfigService configService = FlipboardManager.instance.getConfigService(String.valueOf(section.getService()));
        FLTextView titleText = (FLTextView) findViewById(R.id.section_title_text);
        int resId = section.getNameRes(tocStyle);
        // An image title needs all three: account support, a title image, and a nonzero resource
        // for this style. Failing any one, colored text is shown instead.
        if (configService.supportsAccounts && section.hasTitleImage() && resId != 0) {
            ImageView titleBg = (ImageView) findViewById(R.id.section_title_image);
            titleBg.setImageResource(resId);
            titleBg.setVisibility(VISIBLE);
            titleText.setVisibility(GONE);
        } else {
            titleText.setText(section.getDisplayTitle(getContext()));
            titleText.setTextColor(color);
            // Shadow radius .01, offset 0 across and 2 down.
            titleText.setShadowLayer(.01f, 0, 2, shadowColor);
        }

        Account account = FlipboardManager.instance.getUser().findAccount(section.getService());

        ImageView sectionSettingsButton = (ImageView) findViewById(R.id.section_settings_icon);
        // For example, a service with showSettings set shows the icon even when the user has no
        // account for it.
        if ((configService.supportsAccounts && account != null) || configService.showSettings) {
            sectionSettingsButton.setVisibility(View.VISIBLE);
            sectionSettingsButton.setImageResource(tocStyle ? R.drawable.section_settings_white : R.drawable.section_settings);
            if (tocStyle) {
                findViewById(R.id.section_title_layout).setTag("use_white_icons");
            }
        } else {
            // disable clicking on the section header if no user settings
            findViewById(R.id.section_title_layout).setOnClickListener(null);
            sectionSettingsButton.setVisibility(View.GONE);
        }

        // A flip header never shows the FAB.
        showFAB(!isFlipHeader, tocStyle);

        showShadow(true, tocStyle);

        applyIconStyle(tocStyle);

        ActionMenuItem search = menu.getItemById(R.id.section_search);
        // Search is enabled only when the section meta carries a searchId. The owner's section is
        // read here, not the parameter.
        if (sectionView.section.getMeta().searchId != null) {
            search.setEnabledState(true);
            int searchIcon = tocStyle ? R.drawable.action_search_white : R.drawable.action_search;
            search.createActionView().setImageResource(searchIcon);
        } else {
            search.setEnabledState(false);
        }

        ActionMenuItem contentGuide = menu.getItemById(R.id.section_content_guide);

        // The content guide icon is set on every bind, but its enabled state is left as the
        // constructor set it.
        int contentGuideIcon = tocStyle ? R.drawable.action_content_guide_white : R.drawable.action_content_guide;
        contentGuide.createActionView().setImageResource(contentGuideIcon);

        updateAddButton();

        updateAudioButton(false);
    }

    /**
     * Update visibility of the add to flipboard button
     */
    final void updateAddButton() {
        ActionMenuItem addSection = menu.getItemById(R.id.section_add);
        // For example, an editable section that is already added ends up disabled with its action
        // view detached. onAddSection calls this on each page after setting sectionAdded.
        if (sectionView.section.isEditable() && !sectionView.sectionAdded) {
            addSection.setEnabledState(true);
            int action = useWhiteIcons ? R.drawable.action_add_white : R.drawable.action_add;
            addSection.createActionView().setImageResource(action);
        } else {
            addSection.setEnabledState(false);
            addSection.detachActionView();
        }
    }

    /**
     * Update visibility of the audio player
     */
    final void updateAudioButton(boolean animate) {
        // When there is no audio manager or no song, the control is hidden and disabled.
        if (AudioManager2.instance != null && AudioManager2.instance.hasSong()) {
            ActionMenuItem audio = menu.getItemById(R.id.section_audio);
            int action = useWhiteIcons ? R.drawable.action_audio_white : R.drawable.action_audio;
            audio.createActionView().setImageResource(action);
            AndroidUtil.setVisibility(audio.createActionView(), VISIBLE);
            audio.setEnabledState(true);
            // SectionView.updatePageStates passes true only for page index 0, so the appearance is
            // recorded once.
            if (animate) {
                UsageTracker.instance.register(audio.createActionView(), "timelineAudioControlsViewAppeared");
            }
        } else {
            ActionMenuItem audio = menu.getItemById(R.id.section_audio);
            AndroidUtil.setVisibility(audio.createActionView(), GONE);
            audio.setEnabledState(false);
        }
    }

    @Override
    public boolean isOpaque() {
        // Tells the framework the header does not fully cover its bounds, so whatever lies under
        // it is still drawn.
        return false;
    }
}
