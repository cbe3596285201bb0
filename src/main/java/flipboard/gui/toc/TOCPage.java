/*
 * Shows one page of section tiles in a grid, with an account header, a page count, a refresh
 * button and an offline indicator. Tiles arrive through updateSections, which reuses tiles from a
 * map shared by the caller and moves a tile here from another grid when needed. Hovering a tile
 * opens an enlarged preview overlay: showPreview and hidePreview open and close it, and the posted
 * runnables recheck hover state and detach old previews later, while onMeasure and onLayout size
 * and place every preview in the previews list. Connectivity and user-session observers are
 * registered on attach and removed on detach, and both apply their updates on the main thread.
 */
package flipboard.gui.toc;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import flipboard.app.AppIds;
import flipboard.app.ColorRes;
import flipboard.app.DimenIds2;
import flipboard.app.DrawableRes;
import flipboard.app.FlipboardApplication;
import flipboard.app.IntegerIds;
import flipboard.app.LayoutRes;
import flipboard.app.MenuRes;
import flipboard.app.StringIds;
import flipboard.app.StyleableIds;
import flipboard.gui.FLImageView;
import flipboard.gui.FLLabelTextView;
import flipboard.gui.FLStaticTextView;
import flipboard.gui.TextTarget;
import flipboard.gui.ViewStateListener;
import flipboard.gui.actionbar.ActionMenu;
import flipboard.gui.actionbar.ActionMenuItem;
import flipboard.gui.actionbar.FLActionBar;
import flipboard.io.Connectivity;
import flipboard.samsung.spen.PreviewListener;
import flipboard.samsung.spen.TOCSectionPreview;
import flipboard.samsung.spen.TOCSectionPreviewCoverStory;
import flipboard.service.Account;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.UsageTracker;
import flipboard.service.UserSession;
import flipboard.util.AndroidUtil;
import flipboard.util.Log;
import flipboard.util.Observer;
import flipboard.util.Strings;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TOCPage extends RelativeLayout implements ViewStateListener, PreviewListener {
    static Log tileLog = Log.getLogger("tileflips");
    /**
     * Built once in the constructor and passed to every SectionTile and AddSectionTile created
     * here.
     */
    protected PageStyle style;
    protected TextTarget countView;
    private FLLabelTextView titleView;
    private FLLabelTextView subtitleView;
    private FLImageView imageView;
    private Observer visibilityListener;
    private Observer sectionListener;
    /**
     * selectedCount and totalCount back the page-count text; setCounts changes them and rewrites
     * countView.
     */
    protected int selectedCount;
    protected int totalCount;
    /**
     * Found once in onFinishInflate; updateSections, setEditing and the preview placement math all
     * assume it is non-null.
     */
    protected DynamicGridLayout gridLayout;
    /**
     * Non-null only in edit mode; brought in front of the section tiles after each updateSections.
     */
    protected AddSectionTile addTile;
    protected int layoutMode;
    protected boolean editing = false;
    /**
     * Sections shown on this page, equal at the end of updateSections to the list it was given, in
     * that order.
     */
    final List sections = new ArrayList();
    /**
     * refreshButton and offlineIndicator may each be null when the layout lacks them;
     * ToggleVisibilityRunnable checks both before toggling.
     */
    View refreshButton;
    View offlineIndicator;
    /**
     * Must be set before updateSections builds a new tile, because it asks the data source whether
     * editing is on.
     */
    protected TocView dataSource;


    /**
     * The preview currently open, or null; only one is open at a time, though hidden ones can
     * still be in previews while they fade out.
     */
    protected TOCSectionPreview preview;
    /**
     * Every preview still attached, including ones fading out until RemovePreviewRunnable drops
     * them; onMeasure and onLayout walk this list.
     */
    protected final List previews;
    static Log sectionPreviewLog = Log.getLogger("sectionpreview");

    public TOCPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Dimensions, divider color and typeface names are read by index from the styled
        // attributes. Missing dimensions fall back to 0 and the divider color to white. The array
        // is recycled right after, so every read has to come before recycle.
        TypedArray a = context.obtainStyledAttributes(attrs, StyleableIds.tabBarAttrs);
        style = new PageStyle();
        style.spacing = a.getDimensionPixelSize(2, 0);
        style.innerPadding = a.getDimensionPixelSize(3, 0);
        style.outerPadding = a.getDimensionPixelSize(4, 0);
        style.dividerColor = a.getColor(5, Color.WHITE);
        style.titleTypeface = (Typeface) FlipboardManager.typefaceByName.get(a.getString(9));
        style.subtitleTypeface = (Typeface) FlipboardManager.typefaceByName.get(a.getString(10));
        a.recycle();
        style.accentColor = context.getResources().getColor(ColorRes.toc_accent);
        previews = new ArrayList();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        visibilityListener = new ToggleListener(TOCPage.this);
        // Runs the listener once with the current state, so the refresh button and offline
        // indicator are right before the first change event; ToggleListener reads the second
        // argument as the connected flag.
        visibilityListener.onEvent(Connectivity.instance, Connectivity.instance.isConnected(), Connectivity.instance.isWifi());
        Connectivity.instance.addObserver(visibilityListener);
        sectionListener = new SectionUpdateListener(TOCPage.this);
        // From here on, session changes refresh the account header through SectionUpdateRunnable.
        FlipboardManager.instance.getUser().addObserver(sectionListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The null checks and resets let a detach without a matching attach, or a second detach,
        // pass without touching the observers.
        if (visibilityListener != null) {
            Connectivity.instance.removeObserver(visibilityListener);
            visibilityListener = null;
        }
        if (sectionListener != null) {
            FlipboardManager.instance.getUser().removeObserver(sectionListener);
            sectionListener = null;
        }
    }

    public final void setDataSource(TocView dataSource) {
        this.dataSource = dataSource;
    }

    @Override
    protected void onFinishInflate() {
        // Grid size and padding are set only on the first pass; spacing, count text, buttons,
        // action bar and header below are set again on every call.
        if (gridLayout == null) {
            gridLayout = (DynamicGridLayout) findViewById(AppIds.toc_grid);

            // Tablets take both grid dimensions from integer resources and swap them with
            // orientation; phones use 3 and 2, also swapped in landscape.
            if (FlipboardApplication.instance.isTablet()) {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    gridLayout.setGridSize(getResources().getInteger(IntegerIds.toc_grid_long_side), getResources().getInteger(IntegerIds.toc_grid_short_side));
                } else {
                    gridLayout.setGridSize(getResources().getInteger(IntegerIds.toc_grid_short_side), getResources().getInteger(IntegerIds.toc_grid_long_side));
                }
            } else {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    gridLayout.setGridSize(3, 2);
                } else {
                    gridLayout.setGridSize(2, 3);
                }
            }
            int padding;
            if (FlipboardApplication.instance.isTablet()) {
                padding = getResources().getDimensionPixelSize(DimenIds2.toc_tile_spacing);
            } else {
                // Phones pad by 1.5 times the tile spacing, e.g. 8 px spacing gives 12 px; the
                // cast truncates, so 9 px gives 13. The bottom padding stays 0.
                padding = (int) (getResources().getDimensionPixelSize(DimenIds2.toc_tile_spacing) * 1.5);
            }

            gridLayout.setPadding(padding, padding, padding, 0);
        }


        int tileSpacing = getResources().getDimensionPixelSize(DimenIds2.toc_tile_spacing);
        gridLayout.setSpacing(tileSpacing, tileSpacing);

        countView = (TextTarget) findViewById(AppIds.toc_page_count);
        if (countView != null) {
            countView.setText(Strings.format(getContext().getString(StringIds.page_count_format), selectedCount, totalCount));
        }

        refreshButton = findViewById(AppIds.toc_refresh_button);
        offlineIndicator = findViewById(AppIds.toc_offline_indicator);


        Activity activity = (Activity) getContext();
        FLActionBar actionBar = (FLActionBar) findViewById(AppIds.toc_action_bar);
        if (actionBar != null) {
            actionBar.setBarHeight((int) getResources().getDimension(DimenIds2.action_bar_height));
            ActionMenu menu = new ActionMenu(activity);
            // Both menu resources are inflated into one menu, so toc and shared items share a
            // single action bar; the getItemById calls below assume each id exists in them.
            activity.getMenuInflater().inflate(MenuRes.toc_actions, menu);
            menu.getItemById(AppIds.toc_settings).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            menu.getItemById(AppIds.toc_overflow_item).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

            ((Activity) getContext()).getMenuInflater().inflate(MenuRes.shared_actions, menu);
            menu.getItemById(AppIds.shared_overflow_item).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            menu.getItemById(AppIds.shared_toggle_item).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            menu.getItemById(AppIds.shared_toggle_item).setEnabledState(FlipboardManager.isChinaRelease);
            actionBar.setMenu(menu);
            actionBar.updateMenu();
        }


        titleView = (FLLabelTextView) findViewById(AppIds.account_name);
        subtitleView = (FLLabelTextView) findViewById(AppIds.account_screen_name);
        imageView = (FLImageView) findViewById(AppIds.account_image);
        // Fills the account header once here. Later changes arrive through SectionUpdateListener,
        // and another current user through TocView.updatePages.
        updateSection(FlipboardManager.instance.getUser());
        super.onFinishInflate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Each preview is measured to exactly 1.5 times its anchor tile plus its own padding: a
        // 200x120 anchor with 10 px padding on every side gives 320x200. The anchor's last
        // laid-out size is what counts.
        for (TOCSectionPreview preview : (List<TOCSectionPreview>) previews) {
            preview.measure(MeasureSpec.makeMeasureSpec(preview.getAnchorView().getWidth() * 3 / 2 + preview.getPaddingLeft() + preview.getPaddingRight(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(preview.getAnchorView().getHeight() * 3 / 2 + preview.getPaddingTop() + preview.getPaddingBottom(), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        for (TOCSectionPreview preview : (List<TOCSectionPreview>) previews) {
            int widthMargin = getResources().getDimensionPixelSize(DimenIds2.toc_tile_spacing);
            // location[0] is used as the anchor's x and location[1] as its y; all placement below
            // is relative to them.
            int[] location = AndroidUtil.getLocation(preview.getAnchorView());

            int top;
            // The tests below compare the preview's content edges, padding excluded, so the
            // padding itself may overhang the grid.
            int bottom = location[1] + preview.getAnchorView().getHeight() / 2 + preview.getMeasuredHeight() / 2 - preview.getPaddingBottom();
            // If a centered preview's content top would rise above the grid, align the content top
            // with the anchor top. Example: anchor y 50, height 120, measured height 200, padding
            // 10: centered content top is 50+60-100+10 = 20; with grid top plus t at 40, top
            // becomes 50-10 = 40.
            if (location[1] + preview.getAnchorView().getHeight() / 2 - preview.getMeasuredHeight() / 2 + preview.getPaddingTop() < gridLayout.getTop() + t) {
                top = location[1] - preview.getPaddingTop();
            } else if (bottom > gridLayout.getBottom() + t) {
                top = location[1] + preview.getAnchorView().getHeight() - preview.getMeasuredHeight() + preview.getPaddingBottom();
            } else {
                // Otherwise center the content on the anchor: with the numbers above,
                // 50+60-(200-20)/2-10 = 10.
                top = location[1] + preview.getAnchorView().getHeight() / 2 - (preview.getMeasuredHeight() - preview.getPaddingTop() - preview.getPaddingBottom()) / 2 - preview.getPaddingTop();
            }

            int left;
            int leftEdge = location[0] + preview.getAnchorView().getWidth() / 2 - preview.getMeasuredWidth() / 2  + preview.getPaddingLeft();
            int rightEdge = location[0] + preview.getAnchorView().getWidth() / 2 + preview.getMeasuredWidth() / 2 - preview.getPaddingRight();
            // Horizontal placement uses the same three cases against the grid's left and right
            // edges.
            if (leftEdge < gridLayout.getLeft()) {
                left = location[0] - preview.getPaddingLeft();
            } else if (rightEdge > gridLayout.getRight()) {
                left = location[0] + preview.getAnchorView().getWidth() - preview.getMeasuredWidth() + preview.getPaddingRight();
            } else {
                left = location[0] + preview.getAnchorView().getWidth() / 2 - (preview.getMeasuredWidth() - preview.getPaddingLeft() - preview.getPaddingRight()) / 2 - preview.getPaddingLeft();
            }
            preview.layout(left, top, left + preview.getMeasuredWidth(), top + preview.getMeasuredHeight());
        }
    }

    protected final View getPreview() {
        return preview;
    }

    protected final void showPreview(View view) {
        // Only section tiles whose sections already have loaded items get a preview.
        if (view instanceof SectionTile) {
            SectionTile tile = (SectionTile) view;
            List items = tile.section.getItemsLoaded();
            if (items.size() != 0) {
                // A preview is built only when none is open; a repeat call while one is open just
                // schedules another hover check.
                if (preview == null) {
                    // On phones a cover story page gets its own layout, copying the page's image
                    // drawable, title text and summary text, with the summary in the style's title
                    // typeface.
                    if (view instanceof CoverStoryPage && !FlipboardApplication.instance.isTablet()) {
                        preview = (TOCSectionPreviewCoverStory) inflate(getContext(), LayoutRes.section_preview_cover_story, null);
                        CoverStoryPage page = (CoverStoryPage) view;
                        ((ImageView) preview.findViewById(AppIds.cover_story_image)).setImageDrawable(((ImageView) page.findViewById(AppIds.cover_story_image)).getDrawable());
                        ((FLLabelTextView) preview.findViewById(AppIds.cover_story_title)).setText(((FLLabelTextView) page.findViewById(AppIds.cover_story_title)).getText());
                        FLStaticTextView summary1 = (FLStaticTextView) page.findViewById(AppIds.cover_story_summary);
                        FLStaticTextView summary2 = (FLStaticTextView) preview.findViewById(AppIds.cover_story_summary);
                        summary2.setTypeface(style.titleTypeface);
                        summary2.setText(summary1.getText());
                    } else {
                        preview = (TOCSectionPreview) inflate(getContext(), LayoutRes.section_preview, null);
                    }

                    // The anchor has to be set before the next measure and layout pass, since both
                    // size and place the preview from it.
                    preview.setAnchorView(view);
                    preview.setCoverStory(tile.section.isCoverStories());

                    addView(preview);
                    // Being in previews makes onMeasure and onLayout handle it until
                    // RemovePreviewRunnable takes it out.
                    previews.add(preview);

                    // The page listens here so that leaving the preview calls onPreviewExit.
                    preview.setHoverListener(this);
                    preview.setSection(tile.section);
                    preview.bindItems(items);

                    if (view instanceof CoverStoryPage && !FlipboardApplication.instance.isTablet()) {
                        // Phone cover stories only fade in. Other previews also scale from 2/3 to
                        // full size around a pivot near the anchored edge, both over 300 ms, and
                        // setFillBefore holds the 2/3 scale until the animation starts.
                        preview.fadeIn(300);
                    } else {
                        ScaleAnimation scaleAnimation = new ScaleAnimation(2f / 3f, 1, 2f / 3f, 1, Animation.RELATIVE_TO_SELF, getHorizontalPivot(preview), Animation.RELATIVE_TO_SELF, getVerticalPivot(preview));
                        scaleAnimation.setDuration(300);
                        scaleAnimation.setFillBefore(true);
                        preview.startAnimation(scaleAnimation);
                        preview.fadeIn(300);
                    }
                }
                // One second later ClearPreviewRunnable hides the preview unless the pointer is
                // over it; every call posts another such check.
                FlipboardManager.instance.postToMainAfter(1000, new ClearPreviewRunnable(this));
            }
        }
    }

    protected final void hidePreview() {
        if (preview != null) {
            // Mirrors showPreview: phone cover stories fade out, others shrink back to 2/3 while
            // fading, and setFillAfter keeps them shrunk until they are removed.
            if (preview.getAnchorView() instanceof CoverStoryPage && !FlipboardApplication.instance.isTablet()) {
                preview.fadeOut(300);
            } else {
                ScaleAnimation scaleAnimation = new ScaleAnimation(1, 2f / 3f, 1, 2f / 3f, Animation.RELATIVE_TO_SELF, getHorizontalPivot(preview), Animation.RELATIVE_TO_SELF, getVerticalPivot(preview));
                scaleAnimation.setDuration(300);
                scaleAnimation.setFillAfter(true);
                preview.startAnimation(scaleAnimation);
                preview.fadeOut(300);
            }
            TOCSectionPreview oldPreview = preview;
            // Removal is posted after 300 ms, the animation length, so the preview finishes fading
            // before it is detached.
            FlipboardManager.instance.postToMainAfter(300, new RemovePreviewRunnable(this, oldPreview));
            // Clearing the field at once lets a new preview open while the old one still fades
            // out; dropping the hover listener keeps the fading one from calling onPreviewExit.
            preview.removeHoverListener(this);
            preview = null;
        }
    }

    /**
     * Returns the scale pivot as a fraction of the preview width. 0.5 centers it. An anchor closer
     * to the left edge than half its width pivots on the left content edge, e.g. 10 px padding on
     * a 320 px preview gives 10/320 = 0.03125. An anchor whose right edge passes 90% of the grid
     * width pivots on the right content edge, (320-10)/320 = 0.96875.
     */
    private float getHorizontalPivot(final TOCSectionPreview preview1) {
        float result = 0.5f;
        int[] location = AndroidUtil.getLocation(preview1.getAnchorView());
        int totalWidth = preview1.getAnchorView().getWidth() * 3 / 2 + preview1.getPaddingLeft() + preview1.getPaddingRight();
        if (location[0] < preview1.getAnchorView().getWidth() * ((float) 0.5)) {
            result = (float) preview1.getPaddingLeft() / (float) totalWidth;
        } else if (location[0] + preview1.getAnchorView().getWidth() > gridLayout.getWidth() * (float) 0.9) {
            result = (float) (totalWidth - preview1.getPaddingRight()) / (float) totalWidth;
        }
        return result;
    }

    /**
     * Same idea vertically. An anchor whose bottom passes 85% of the page height pivots on the
     * bottom content edge. That test wins over the second one, which pivots on the top content
     * edge when the anchor's top in its parent is less than its own height, as in a first row.
     */
    private float getVerticalPivot(final TOCSectionPreview preview1) {
        float result = 0.5f;
        int[] location = AndroidUtil.getLocation(preview1.getAnchorView());
        int totalHeight = preview1.getAnchorView().getHeight() * 3 / 2 + preview1.getPaddingTop() + preview1.getPaddingBottom();
        if (location[1] + preview1.getAnchorView().getHeight() > getHeight() * (float) 0.85) {
            result = (float) (totalHeight - preview1.getPaddingBottom()) / (float) totalHeight;
        } else if (preview1.getAnchorView().getTop() < preview1.getAnchorView().getHeight()) {
            result = (float) preview1.getPaddingTop() / (float) totalHeight;
        }
        return result;
    }

    /**
     * Leaving a tile closes its preview at once, then checks again after 500 ms and reopens the
     * preview if the tile is hovered again.
     */
    @Override
    public final void onHoverExit(View view) {
        if (view instanceof SectionTile) {
            hidePreview();
            FlipboardManager.instance.postToMainAfter(500, new HoverCheckRunnable(this, view));
        }
    }

    /**
     * Leaving the open preview closes it; with no preview open, the call is ignored.
     */
    @Override
    public final void onPreviewExit(View view) {
        if (view instanceof TOCSectionPreview && preview != null) {
            hidePreview();
        }
    }

    public final void updateSection(UserSession userSession) {
        // Fills the header only when the user has a flipboard account and the header views exist;
        // titleView and subtitleView are assumed present whenever imageView is. An account without
        // an image shows the default avatar.
        if (!userSession.isFlipboardAccountMissing() && imageView != null) {
            Account flipboard = userSession.findAccount("flipboard");
            if (flipboard.getImage() == null) {
                this.imageView.setResourceId(DrawableRes.default_avatar);
            } else {
                this.imageView.setImageUrl(flipboard.getImage());
            }
            this.titleView.setText(flipboard.getDisplayName());
            this.subtitleView.setText(flipboard.getScreenName());
        }
    }

    /**
     * Changes only the total and keeps the current selected count.
     */
    protected final void setTotalCount(int totalCount) {
        setCounts(selectedCount, totalCount);
    }

    /**
     * Stores both counts and rewrites the count text when that view exists; values stored before
     * inflation are shown by onFinishInflate.
     */
    protected final void setCounts(int selectedCount, int totalCount) {
        this.selectedCount = selectedCount;

        this.totalCount = totalCount;
        if (countView != null) {
            countView.setText(Strings.format(getContext().getString(StringIds.page_count_format), selectedCount, totalCount));
        }
    }

    /**
     * UI thread only. Places one tile per section, in order, in this page's grid and consumes the
     * shared tiles map: a tile found there is removed from the map, and one sitting in another
     * grid is moved here. Afterwards the map holds only the tiles this call did not use.
     */
    void updateSections(List sections, Map tiles) {
        FlipboardManager.assertUiThread();
        List pageTiles = new ArrayList(sections.size());

        for (final Section section : (List<Section>) sections) {
            SectionTile tile = (SectionTile)tiles.get(section);
            // No tile yet for this section: build one, put it in the editing state when the data
            // source is editing, and add it to the grid.
            if (tile == null) {
                tile = new SectionTile(getContext(), style, section);
                if (dataSource.isEditing()) {
                    tile.setState(TocItemState.editing, false);
                }
                tile.setPreviewListener(this);
                this.sections.add(section);
                TOCPage.this.gridLayout.addView(tile);
            } else if (!AndroidUtil.containsChild(this.gridLayout, tile)) {
                ((DynamicGridLayout)tile.getParent()).removeView(tile);
                tiles.remove(tile.section);
                gridLayout.addView(tile);
            } else {
                tiles.remove(tile.section);
            }
            pageTiles.add(tile);
            // Every section shown here has its flag cleared.
            section.setFlagged(false);
        }
        // Tiles are passed in section order, and the add tile is brought to front afterwards so it
        // stays after them.
        DynamicGridLayout.bringAllToFront(pageTiles);
        this.gridLayout.clearDisappearingChildren();
        if (this.addTile != null) {
            this.addTile.bringToFront();
        }

        this.gridLayout.requestLayout();

        this.sections.clear();
        this.sections.addAll(sections);
    }

    public final void setLayoutMode(int mode) {
        layoutMode = mode;
    }

    /**
     * UI thread only. After this call, addTile is non-null exactly while editing, and it is
     * added to the grid at most once.
     */
    public final void setEditing(boolean editing) {
        FlipboardManager.assertUiThread();
        this.editing = editing;

        if (editing) {
            if (addTile == null) {
                addTile = new AddSectionTile(getContext(), style);
                gridLayout.addView(addTile);
            }
        } else if (addTile != null) {
            gridLayout.removeView(addTile);
            addTile = null;
        }
    }

    /**
     * No effect outside edit mode, because addTile is null then.
     */
    public final void setHeaderProgress(int progress) {
        if (addTile != null) {
            addTile.setProgress(progress);
        }
    }

    /**
     * Registers usage tracking for the account, ribbon and refresh buttons, and for the settings
     * action only when it exists and is enabled, then has the grid apply tile accessibility.
     */
    protected void labelButtons() {
        UsageTracker.instance.trackView(findViewById(AppIds.toc_account_button), "tocAccountButton");
        UsageTracker.instance.trackView(findViewById(AppIds.toc_ribbon_button), "tocRibbonButton");
        UsageTracker.instance.trackView(findViewById(AppIds.toc_refresh_button), "tocRefreshButton");
        FLActionBar bar = (FLActionBar)findViewById(AppIds.toc_action_bar);
        if (bar != null) {
            ActionMenuItem s = bar.getMenu().getItemById(AppIds.toc_settings);
            if (s != null && s.isEnabled()) {
                UsageTracker.instance.trackView(s.createActionView(), "tocSettingsButton");
            }
        }
        gridLayout.applyTileAccessibility();
    }

    /**
     * Labels the buttons each time the page becomes visible with state 0.
     */
    @Override
    public final void onStateChanged(boolean visible, int newState) {
        if (visible && newState == 0) {
            labelButtons();
        }
    }

    /**
     * The object's toString serves as its URL.
     */
    @Override
    public final String getUrl() {
        return toString();
    }
}
