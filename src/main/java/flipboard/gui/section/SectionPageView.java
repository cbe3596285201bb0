/*
 * Lays out one page of a section: item views added through addItemView are matched by index to the
 * tiles of an AlbumTemplate and to the group's FeedItems, under an action bar with its menu.
 * Callers add the views, set the scrubber, then call bindPage and bindItems; bindPage styles the
 * header, padding and menu, and updateShareIcon and bindItems read the section it stores.
 * onMeasure and onLayout size and place each view from its tile's ratios after taking off the
 * scrubber and action bar heights, and dispatchDraw draws lines along inner tile edges.
 */
package flipboard.gui.section;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import flipboard.activities.LaunchActivity;
import flipboard.app.ColorRes;
import flipboard.app.DimenRes;
import flipboard.app.DrawableRes;
import flipboard.app.FlipboardApplication;
import flipboard.app.IdRes;
import flipboard.app.LayoutRes;
import flipboard.app.MenuRes;
import flipboard.gui.FLImageView;
import flipboard.gui.TextTarget;
import flipboard.gui.actionbar.ActionMenu;
import flipboard.gui.actionbar.ActionMenuItem;
import flipboard.gui.actionbar.FLActionBar;
import flipboard.gui.flip.FlippingContainer;
import flipboard.gui.item.AudioItemTablet;
import flipboard.gui.item.ItemCallbacks;
import flipboard.model.AlbumTemplate;
import flipboard.model.AlbumTile;
import flipboard.model.FeedItem;
import flipboard.model.ConfigService;
import flipboard.service.Account;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.UserSession;
import flipboard.service.audio.AudioManager2;
import flipboard.service.audio.AudioState;
import flipboard.util.Log;

import java.util.ArrayList;
import java.util.List;

public class SectionPageView extends ViewGroup {
    /**
     * Tiles are read by view index, so the page holds at most getTileCount() views.
     */
    final AlbumTemplate template;
    /**
     * The section stored by bindPage; null until then.
     */
    Section page;
    SectionScrubber scrubber;
    Log layoutLog = Log.getLogger("layouts");
    FLActionBar actionBar;
    ActionMenu menu;
    List items;
    /**
     * Parallel to items and to the template's tiles: index i of each describes the same slot.
     */
    List<View> views;
    private Paint paint;
    private final Group group;
    private final FlipboardManager app = FlipboardManager.instance;
    /**
     * Set by bindPage from compactMode or firstPage; selects the white header style.
     */
    boolean whiteIcons;
    /**
     * compactMode and noHeader are read by bindPage, so setCompact and setNoHeader have to come
     * before it to change the padding; compactMode is also checked on every draw.
     */
    boolean compactMode;
    boolean noHeader;
    boolean firstPage;

    int innerPadding;
    int outerPadding;
    boolean alignTop;

    public SectionPageView(Context context, Group group) {
        super(context);
        this.template = group.template;
        this.items = group.items;
        this.group = group;
        this.views = new ArrayList();
        setWillNotDraw(false);
        // Tablets get the bottom action-bar layout and other devices the top one.
        this.actionBar = (FLActionBar) View.inflate(getContext(), FlipboardApplication.instance.isTablet() ? LayoutRes.item_action_bar_bottom : LayoutRes.item_action_bar_top, null);
        this.menu = new ActionMenu(getContext());
        this.app.getUser();
        // The menu is filled only when UserSession.isNotInLaunch() holds; otherwise it stays
        // empty.
        if (UserSession.isNotInLaunch()) {
            ((Activity) getContext()).getMenuInflater().inflate(MenuRes.section_page, this.menu);
            this.menu.getItemById(IdRes.menu_share).setShowAsAction(2);
            this.menu.getItemById(IdRes.menu_close).setShowAsAction(2);
            this.menu.getItemById(IdRes.menu_add).setShowAsAction(2);
            if (FlipboardApplication.instance.isTablet()) {
                this.menu.removeItem(IdRes.menu_item_phone_only);
            }
            this.menu.removeItem(IdRes.menu_removed_from_page);
            this.menu.removeItem(IdRes.menu_hidden_from_page);
            // With flipsterEnabled set, two extra entries are added, one showing the template
            // name.
            if (FlipboardManager.instance.flipsterEnabled) {
                this.menu.addItem("Layout: " + this.template.name);
                this.menu.addItem(0, 457891, 0, "ContentDrawer search");
            }
        }
        this.actionBar.setMenu(this.menu);
        addView(this.actionBar);
        // One-pixel divider stroke used by dispatchDraw.
        this.paint = new Paint();
        this.paint.setColor(getResources().getColor(ColorRes.section_divider));
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeWidth(1.0f);
    }

    public void setScrubber(SectionScrubber sectionScrubber) {
        this.scrubber = sectionScrubber;
    }

    /**
     * Pads each item view by its tile, picking the tile set from the configured orientation.
     * Edge-filling tiles lose all padding only for image or video items; other tiles get outer
     * padding on sides touching the page edge and inner padding elsewhere, e.g. inner 8 and outer
     * 16 give a tile at left 0 with width 0.5 the padding 16, 8, 8, 8. Each view index needs a
     * tile and an item.
     */
    private void applyPadding(int i, int i2) {
        this.innerPadding = i;
        this.outerPadding = i2;
        boolean z = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        for (int i3 = 0; i3 < this.views.size(); i3++) {
            float f;
            View view = this.views.get(i3);
            AlbumTile albumTile = this.template.getTiles(z).get(i3);
            FeedItem feedItem = (FeedItem) this.items.get(i3);
            if (albumTile.fillsWidth || albumTile.fillsHeight) {
                if (feedItem.type.equals("image") || feedItem.type.equals("video")) {
                    view.setPadding(0, 0, 0, 0);
                }
            } else {
                f = albumTile.getLeftRatio(z);
                // The right side counts as the page edge only when left plus width equals exactly
                // 1.0f.
                view.setPadding(f == 0.0f ? i2 : i, i, albumTile.getWidthRatio(z) + f == 1.0f ? i2 : i, i);
            }
        }
        // On the first page, the first view has no padding unless its item is a post.
        if (this.firstPage) {
            FeedItem feedItem2 = (FeedItem) this.items.get(0);
            if (!feedItem2.type.equals("post")) {
                this.views.get(0).setPadding(0, 0, 0, 0);
            }
        }
        // alignTop keeps only the first view's top padding.
        if (this.alignTop) {
            View view2 = this.views.get(0);
            view2.setPadding(0, view2.getPaddingTop(), 0, 0);
        }
    }

    public final void addItemView(View view) {
        // Views beyond the template's tile count are logged and dropped.
        if (this.views.size() >= this.template.getTileCount()) {
            Log.errorLogger.warn("Too many items added to page, max allowed: %s", Integer.valueOf(this.template.getTileCount()));
            return;
        }
        this.views.add(view);
        addView(view);
        // Once the last tile is filled, the action bar moves to the end of the child order so it
        // draws above the items.
        if (this.views.size() == this.template.getTileCount()) {
            bringChildToFront(this.actionBar);
        }
    }

    void bindPage(Section section) {
        this.whiteIcons = this.compactMode || this.firstPage;
        this.page = section;
        // A page without an action bar, such as StaticSectionPage, only records whiteIcons and the
        // section.
        if (this.actionBar != null) {
            if (this.whiteIcons) {
                this.actionBar.setBackgroundResource(DrawableRes.bg_actionbar_section_white);
            }
            // Compact or headerless pages use the compact padding everywhere; others use item
            // padding inside and edge padding at the page edges.
            if (this.compactMode || this.noHeader) {
                applyPadding(getResources().getDimensionPixelSize(DimenRes.page_compact_padding), getResources().getDimensionPixelSize(DimenRes.page_compact_padding));
            } else {
                applyPadding(getResources().getDimensionPixelSize(DimenRes.page_item_padding), getResources().getDimensionPixelSize(DimenRes.page_edge_padding));
            }
            int color;
            int i;
            if (this.whiteIcons) {
                color = getResources().getColor(ColorRes.section_title_white);
                i = 1711276032;
            } else {
                color = getResources().getColor(ColorRes.section_title);
                i = -1;
            }
            ConfigService layoutFor = FlipboardManager.instance.getConfigService(section.getService());
            TextTarget textTarget = (TextTarget) findViewById(IdRes.section_title);
            getContext();
            int nameRes = section.getNameRes(this.whiteIcons);
            // A title image replaces the text only when the service config has an account icon,
            // the section is a news site and its name resource is non-zero; otherwise the text
            // title is used, and a tablet with a non-white header also shows the section image
            // when one is set.
            if (!layoutFor.hasAccountIcon || !section.isNewsSite() || nameRes == 0) {
                if (FlipboardApplication.instance.isTablet() && section.getImage() != null && !this.whiteIcons) {
                    FLImageView fLImageView = (FLImageView) findViewById(IdRes.section_image);
                    fLImageView.setImageUrl(section.getImage());
                    fLImageView.setVisibility(View.VISIBLE);
                }
                textTarget.setText(section.getDisplayTitle(getContext()));
                textTarget.setTextColor(color);
                textTarget.setShadowLayer(0.01f, 0.0f, 2.0f, i);
            } else {
                ImageView imageView = (ImageView) findViewById(IdRes.section_title_image);
                imageView.setImageResource(nameRes);
                imageView.setVisibility(View.VISIBLE);
                textTarget.setVisibility(View.GONE);
            }
            Account account = FlipboardManager.instance.getUser().findAccount(section.getService());
            ImageView imageView2 = (ImageView) findViewById(IdRes.section_share_icon);
            // The share icon shows when the user has an account for a service whose config has an
            // account icon, or when the config enables the share icon; otherwise the button's
            // click listener is cleared and the icon hidden.
            if ((layoutFor.hasAccountIcon && account != null) || layoutFor.showShareIcon) {
                imageView2.setVisibility(View.VISIBLE);
                imageView2.setImageResource(this.whiteIcons ? DrawableRes.ic_share_white : DrawableRes.ic_share);
                if (this.whiteIcons) {
                    findViewById(IdRes.section_share_button).setTag("use_white_icons");
                }
            } else {
                findViewById(IdRes.section_share_button).setOnClickListener(null);
                imageView2.setVisibility(View.GONE);
            }
            // The home control is hidden only on compact pages that are not the first page.
            boolean z2 = !this.firstPage && this.compactMode;
            this.actionBar.setHomeVisible(!z2, this.whiteIcons);
            this.actionBar.setActionsVisible(true, this.whiteIcons);
            this.actionBar.setInverted(this.whiteIcons);
            if (!LaunchActivity.isFirstLaunch()) {
                ActionMenuItem itemById = this.menu.getItemById(IdRes.menu_share);
                // Share is enabled only when the section metadata has a share URL.
                if (this.page.getMeta().shareUrl != null) {
                    itemById.setEnabledState(true);
                    itemById.createActionView().setImageResource(this.whiteIcons ? DrawableRes.ic_np_share_singleton : DrawableRes.ic_np_share);
                } else {
                    itemById.setEnabledState(false);
                }
                ActionMenuItem itemById2 = this.menu.getItemById(IdRes.menu_close);
                itemById2.createActionView().setImageResource(this.whiteIcons ? DrawableRes.ic_close_white : DrawableRes.ic_np_close);
                updateShareIcon();
            }
        }
    }

    /**
     * Sets the add menu action: enabled with a plus icon only for an editable section without an
     * id, otherwise disabled with its action view detached; page must already be bound.
     */
    final void updateShareIcon() {
        ActionMenuItem itemById = this.menu.getItemById(IdRes.menu_add);
        if (!this.page.isEditable() || this.page.hasId()) {
            itemById.setEnabledState(false);
            itemById.detachActionView();
            return;
        }
        itemById.setEnabledState(true);
        itemById.createActionView().setImageResource(this.whiteIcons ? DrawableRes.ic_plus_white : DrawableRes.ic_plus);
    }

    @Override
    protected void onMeasure(int i, int i2) {
        boolean z = false;
        // Worked through with width 1000 and 800 left after scrubber and bar: a tile at left 0.5,
        // top 0.5, size 0.5 by 0.5 measures 500 by 400, and each size is capped at the space from
        // the tile's origin to the page edge.
        int size = MeasureSpec.getSize(i);
        int size2 = MeasureSpec.getSize(i2);
        if (this.scrubber != null) {
            // The scrubber is measured here only if its measured height is still 0, so its content
            // height can be subtracted.
            if (this.scrubber.getMeasuredHeight() == 0) {
                this.scrubber.measure(i, i2);
            }
            size2 -= this.scrubber.getContentHeight();
        }
        if (this.actionBar != null) {
            this.actionBar.measure(MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(size2, MeasureSpec.UNSPECIFIED));
            size2 -= this.actionBar.getMeasuredHeight();
        }
        // Portrait tiles are used when the width is less than the height left for tiles.
        if (size < size2) {
            z = true;
        }
        for (int i3 = 0; i3 < this.views.size(); i3++) {
            View view = this.views.get(i3);
            AlbumTile albumTile = this.template.getTiles(z).get(i3);
            int widthRatio = (int) (((float) size) * albumTile.getWidthRatio(z));
            int heightRatio = (int) (((float) size2) * albumTile.getHeightRatio(z));
            // On the first page, tiles touching the top grow by the action bar's height, since
            // onLayout starts them at y 0 under the bar.
            if (!(this.actionBar == null || !this.firstPage || albumTile.getTopRatio(z) != 0.0f)) {
                heightRatio += this.actionBar.getMeasuredHeight();
            }
            widthRatio = Math.min(size - ((int) (albumTile.getLeftRatio(z) * ((float) size))), widthRatio);
            heightRatio = Math.min(size2 - ((int) (albumTile.getTopRatio(z) * ((float) size2))), heightRatio);
            view.measure(MeasureSpec.makeMeasureSpec(widthRatio, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(heightRatio, MeasureSpec.EXACTLY));
        }
        // The page reports the full given height, not the reduced tile area.
        setMeasuredDimension(size, MeasureSpec.getSize(i2));
    }

    @Override
    protected void onLayout(boolean z, int i, int i2, int i3, int i4) {
        int i5;
        int i6 = i3 - i;
        // Only the scrubber is taken off the height here; the bar height is removed inside the top
        // formula.
        i5 = (i4 - i2) - (this.scrubber != null ? this.scrubber.getContentHeight() : 0);
        boolean z2 = i6 < i5;
        for (int i7 = 0; i7 < this.views.size(); i7++) {
            View view = this.views.get(i7);
            AlbumTile albumTile = this.template.getTiles(z2).get(i7);
            int leftRatio = (int) (albumTile.getLeftRatio(z2) * ((float) i6));
            // First-page tiles at the top start at y 0; others go in the area below the bar, e.g.
            // height 900, bar 100 and top 0.5 give 0.5 * 800 + 100 = 500.
            int topRatio = (!this.firstPage || albumTile.getTopRatio(z2) != 0.0f) ? ((int) (albumTile.getTopRatio(z2) * ((float) (i5 - this.actionBar.getMeasuredHeight())))) + this.actionBar.getMeasuredHeight() : 0;
            view.layout(leftRatio, topRatio, view.getMeasuredWidth() + leftRatio, view.getMeasuredHeight() + topRatio);
        }
        if (this.actionBar != null) {
            // The action bar is laid out last across the full width at y 0.
            this.actionBar.layout(0, 0, i6, this.actionBar.getMeasuredHeight());
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Compact pages draw no dividers.
        if (!this.compactMode) {
            int i;
            int i2;
            boolean z = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
            int dimensionPixelSize = getResources().getDimensionPixelSize(DimenRes.divider_inset);
            for (i = 0; i < this.views.size(); i++) {
                AlbumTile albumTile = this.template.getTiles(z).get(i);
                View view = this.views.get(i);
                float topRatio = albumTile.getTopRatio(z);
                float leftRatio = albumTile.getLeftRatio(z);
                // Edges are rounded to thousandths so float sums just short of 1.0, such as
                // 0.9999999, count as the page edge and get no line.
                float roundToThousandths = roundToThousandths(albumTile.getWidthRatio(z) + leftRatio);
                i2 = view.getLeft();
                int right = view.getRight();
                int top = view.getTop();
                float roundToThousandths2 = roundToThousandths(albumTile.getHeightRatio(z) + topRatio);
                topRatio = (float) view.getBottom();
                // A vertical line runs down the right side of any tile that stops before the right
                // page edge.
                if (roundToThousandths < 1.0f) {
                    canvas.drawLine((float) right, (float) top, (float) right, topRatio, this.paint);
                }
                // A bottom line is drawn under tiles above the page bottom; it is inset by
                // divider_inset at the page's left edge, and at its right end only when no
                // vertical line meets it there.
                if (roundToThousandths2 < 1.0f) {
                    if (leftRatio > 0.0f) {
                        leftRatio = (float) i2;
                    } else {
                        leftRatio = (float) (i2 + dimensionPixelSize);
                    }
                    canvas.drawLine(leftRatio, topRatio, (float) (right - (roundToThousandths < 1.0f ? 0 : dimensionPixelSize)), topRatio, this.paint);
                }
            }
        }
    }

    /**
     * The parent must be a FlippingContainer; the scrubber is drawn over the page for that
     * container's pageIndex.
     */
    public void drawWithScrubber(Canvas canvas) {
        draw(canvas);
        FlippingContainer parent = (FlippingContainer) getParent();
        if (this.scrubber != null) {
            this.scrubber.drawScrubber(canvas, parent.pageIndex);
        }
    }

    /**
     * Scales by 1000, rounds and scales back, e.g. 0.66666 becomes 0.667.
     */
    private static float roundToThousandths(float f) {
        int pow = (int) Math.pow(10.0d, 3.0d);
        return ((float) Math.round(((float) pow) * f)) / ((float) pow);
    }

    final void setCompact() {
        this.compactMode = true;
    }

    final void setNoHeader() {
        this.noHeader = true;
    }

    final void applyBackground(boolean z) {
        if (z) {
            setBackgroundResource(ColorRes.page_background_highlight);
        } else {
            setBackgroundResource(ColorRes.page_background);
        }
    }

    /**
     * Binds item i to view i with the bound section, so there must be at least as many views, each
     * an ItemCallbacks, as items; a playing player then marks audio views PLAYING, a stopped one
     * BUFFERING, and any other state leaves them unchanged.
     */
    public void bindItems() {
        int i = 0;
        int i2 = 0;
        while (i2 < this.items.size()) {
            FeedItem feedItem = (FeedItem) this.items.get(i2);
            ((ItemCallbacks) this.views.get(i2)).bindItem(this.page, feedItem);
            i2++;
        }
        AudioManager2 audioManager2 = AudioManager2.instance;
        if (audioManager2 != null && (audioManager2.isPlaying() || audioManager2.isStopped())) {
            if (audioManager2.isPlaying()) {
                i = 1;
            }
            updateAudioItems(i != 0 ? AudioState.PLAYING : AudioState.BUFFERING, audioManager2.getCurrentItem());
        }
    }

    /**
     * Only AudioItemTablet views receive the state and the current item.
     */
    public final void updateAudioItems(AudioState audioState, FeedItem feedItem) {
        for (View view : this.views) {
            if (view instanceof AudioItemTablet) {
                ((AudioItemTablet) view).updateAudioState(audioState, feedItem);
            }
        }
    }
}
