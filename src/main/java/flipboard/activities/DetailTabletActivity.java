/*
 * Shows feed items full-screen on tablets in one of two modes. Standalone mode builds a single
 * view from intent extras: an image URL, HTML, a web URL or a magazine article. Pager mode puts
 * item views into a flip pager and grows it one item at a time from an ordered id list. The pager
 * notifies onEvent of flips; onEvent updates the shown item, counts flips and posts a
 * DetailTabletPageRunnable near either end of the loaded pages, while loadAdjacentPage inserts the
 * neighbouring item and trims the far end. Usage is tracked per item: trackItem submits the
 * previous event through flushUsage and starts a new one, and onPause, onResume and flushUsage
 * share the per-item time fields. finish returns the shown item id, the flip count and the active
 * time to the caller, and dispatchTouchEvent turns a two-finger pinch into shrinking and closing.
 */
package flipboard.activities;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import flipboard.app.AppIds;
import flipboard.app.ColorRes;
import flipboard.app.LayoutRes;
import flipboard.gui.SocialBarTablet;
import flipboard.gui.actionbar.ActionMenuItem;
import flipboard.gui.actionbar.FLActionBar;
import flipboard.gui.flip.FlipContainer;
import flipboard.gui.flip.FlipDirection;
import flipboard.gui.flip.FlipState;
import flipboard.gui.flip.PageBitmap;
import flipboard.gui.item.FlipmagDetailView;
import flipboard.gui.item.FlipmagDetailViewTablet;
import flipboard.gui.item.ImageDetailTabletView;
import flipboard.gui.item.ItemProvider;
import flipboard.gui.item.RssDetailView;
import flipboard.gui.item.StatusDetailView;
import flipboard.gui.item.VideoDetailTabletView;
import flipboard.gui.item.WebDetailView;
import flipboard.io.UsageEvent;
import flipboard.model.FeedItem;
import flipboard.model.ConfigService;
import flipboard.service.FlipboardManager;
import flipboard.util.ItemUtil;
import flipboard.util.Log;
import flipboard.util.Observer;
import flipboard.util.YouTubeHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DetailTabletActivity extends FeedActivity implements Observer {
    public static final Log detailTabletLog = Log.getLog("detail-tab");
    /**
     * Pages that may remain ahead of the current page on a NEXT flip before onEvent asks for
     * another page; 2 when hasHighMemory is true, else 1.
     */
    private static final int minPreloadCount = hasHighMemory() ? 2 : 1;
    /**
     * Most pages kept in the pager; once the total goes above it, loadAdjacentPage removes the
     * page at the end away from the flip direction.
     */
    private static final int maxPreloadCount = hasHighMemory() ? 5 : 3;

    /**
     * Flips counted against the current item, kept apart from the pager's own flipCount; onEvent
     * increments it and flushUsage writes it into the usage event and resets it to 1.
     */
    int flipCount = 1;
    /**
     * Ordered ids from the extra_item_ids extra; loadAdjacentPage finds neighbours by the position
     * of a page's item id in this list, and an absent extra leaves it empty so no neighbour is
     * found.
     */
    private List itemIds;
    private FeedItem shownItem;
    private FlipContainer pager;
    private View standaloneView;
    /**
     * Config service of the item last tracked or rendered, set by both trackItem and
     * createItemView.
     */
    private ConfigService section3;
    /**
     * True when the activity shows one view built from extras instead of a pager; onBackPressed
     * uses it to choose which view gets the back press.
     */
    private boolean isStandalone;

    private UsageEvent usageEvent;

    /**
     * elapsedRealtime of the last resume or flush, used as the start of the current item's running
     * interval; onPause sets it to zero.
     */
    long itemResumeTime;
    /**
     * Active time of the current item summed across pauses; flushUsage moves it into the event's
     * duration and clears it.
     */
    long itemActiveTime;
    /**
     * Active time that child activities returned through onActivityResult, added to this
     * activity's own time in finish.
     */
    private long extraActiveTime;

    /**
     * Pointer distance at the start of a pinch; zero means no pinch is in progress, and the view
     * is not scaled then.
     */
    private double startPinchDistance;
    private double currentPinchDistance;

    @Override
    public final void onEvent(Object source, Object state, Object data) {
        // Only the FLIP_WILL_COMPLETE state is handled; any other flip state does nothing.
        if (((FlipState) state) == FlipState.FLIP_WILL_COMPLETE) {
            final FlipDirection direction = (FlipDirection) data;
            if (this.pager != null) {
                View currentPage = currentView();
                FeedItem feedItem = (currentPage == null || !(currentPage instanceof ItemProvider)) ? null : ((ItemProvider) currentPage).getFeedItem();
                // A flip that lands on the same item, or on a page without an item, counts toward
                // that item; reaching a new item flushes the old usage event through trackItem.
                if (feedItem == null || feedItem.equals(this.shownItem)) {
                    this.flipCount++;
                } else {
                    this.shownItem = feedItem;
                    trackItem(this.shownItem);
                }
                int currentPage2 = this.pager.getCurrentPage();
                int pageTotal = this.pager.getPageTotal();
                // Turns the index into the number of pages still ahead in the flip direction: for
                // NEXT with 5 pages and index 3, 5-3-1 gives 1; for PREVIOUS the index already
                // counts the pages behind.
                if (direction == FlipDirection.NEXT) {
                    currentPage2 = (pageTotal - currentPage2) - 1;
                }
                // Load another page once the flip gets close to either end of the loaded pages
                if ((direction == FlipDirection.NEXT && currentPage2 < minPreloadCount && this.pager.getPageTotal() > 0) || (direction == FlipDirection.PREVIOUS && currentPage2 <= 0)) {
                    // The page insert is posted to run on the main thread instead of running
                    // inside this observer callback.
                    this.flipboardManager.postToMain(new DetailTabletPageRunnable(this, direction));
                    return;
                }
            }
        }
    }

    private static boolean hasHighMemory() {
        // Compares the VM heap limit with 314572800 bytes and requires a platform newer than
        // Honeycomb MR2; the result chooses the two preload limits.
        return Runtime.getRuntime().maxMemory() > 314572800 && Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2;
    }

    @Override
    public void onCreate(Bundle bundle) {
        View createItemView = null;
        String[] stringArray;
        String string;
        super.onCreate(bundle);
        // Nothing is built if the activity is already finishing.
        if (!isFinishing()) {
            Bundle extras = getIntent().getExtras();
            // Without a section, a standalone view needs more than one extra; fewer extras, or
            // none, close the activity.
            if (this.section == null && (extras == null || extras.size() <= 1)) {
                Log log = Log.main;
                finish();
            } else {
                // The extras are checked in order: image URL, HTML, open URL, magazine article;
                // the first match wins, and no match leaves the view null so the activity finishes
                // below.
                if (this.section == null && extras.size() > 1) {
                    this.usageEvent = new UsageEvent("viewed");
                    if (this.section != null) {
                        this.usageEvent.setServiceId(this.section.getService());
                    }
                    if (extras.containsKey("detail_image_url")) {
                        this.swipeBackEnabled = false;
                        ImageDetailTabletView imageDetailTabletView = (ImageDetailTabletView) View.inflate(this, LayoutRes.image_detail_tablet, null);
                        imageDetailTabletView.setImageUrl(getIntent().getExtras().getString("detail_image_url"));
                        createItemView = imageDetailTabletView;
                    } else if (extras.containsKey("flipmag_show_html")) {
                        WebDetailView webDetailView = new WebDetailView(this);
                        webDetailView.loadHtml(getIntent().getExtras().getString("flipmag_show_html"));
                        createItemView = webDetailView;
                    } else if (extras.containsKey("detail_open_url")) {
                        WebDetailView webDetailView = new WebDetailView(this);
                        // use_wide_viewport defaults to true when the extra is absent.
                        webDetailView.loadUrl(getIntent().getExtras().getString("detail_open_url"), getIntent().getExtras().containsKey("use_wide_viewport") ? getIntent().getExtras().getBoolean("use_wide_viewport") : true);
                        this.usageEvent.put("itemType", "web");
                        this.usageEvent.put("sourceURL", getIntent().getExtras().getString("detail_open_url"));
                        this.usageEvent.setItem(this.shownItem);
                        createItemView = webDetailView;
                    } else if (extras.containsKey("flipmag_load_article")) {
                        // The intent's data URI, when present, takes precedence over the extra's
                        // value as the article source.
                        if (getIntent().getDataString() != null) {
                            createItemView = new FlipmagDetailView(this, null, getIntent().getDataString());
                        } else {
                            createItemView = new FlipmagDetailView(this, null, getIntent().getExtras().getString("flipmag_load_article"));
                        }
                        this.usageEvent.put("itemType", "data-magazine");
                        this.usageEvent.put("sectionType", "data");
                    } else {
                        createItemView = null;
                    }
                    this.isStandalone = true;
                    // The item is null here, so bindSocialBar binds nothing in standalone mode.
                    bindSocialBar(createItemView, null);
                } else {
                    if (extras == null) {
                        finish();
                    } else {
                        if (extras != null) {
                            stringArray = extras.getStringArray("extra_item_ids");
                        } else {
                            stringArray = null;
                        }
                        // A missing id array becomes an empty list instead of null, so
                        // loadAdjacentPage can run indexOf and size without a null check.
                        List asList = stringArray != null ? Arrays.asList(stringArray) : new ArrayList(0);
                        this.itemIds = asList;
                        // An id saved by onSaveInstanceState takes precedence over the intent, so
                        // a recreated activity reopens on the item last shown.
                        if (bundle == null || !bundle.containsKey("extra_current_item")) {
                            string = extras.getString("extra_current_item");
                        } else {
                            string = bundle.getString("extra_current_item");
                        }
                        this.shownItem = this.section.findItem(string);
                        // An id that the section can't resolve closes the activity.
                        if (this.shownItem == null) {
                            detailTabletLog.warning("Can't find item for id: %s", string);
                            finish();
                        } else {
                            trackItem(this.shownItem);
                            createItemView = createItemView(this.shownItem);
                        }
                    }
                    this.isStandalone = false;
                }
                // Every path that yields no view ends here, and finish still sends the result
                // intent.
                if (createItemView == null) {
                    finish();
                    return;
                }
                this.usageEvent.put("itemFlipCount", Integer.valueOf(1));
                if (!this.isStandalone) {
                    // The pager starts with only the current item; neighbours are added later
                    // through onEvent. DetailTabletPageSwitcher is posted to run after 300 ms.
                    this.pager = new DetailTabletPager(this, this);
                    this.pager.disableAutoFlip();
                    this.pager.addObserver(this);
                    this.pager.addFlippableView(createItemView);
                    FlipboardManager.instance.postToMainAfter(300L, new DetailTabletPageSwitcher(this));
                    setContentView(this.pager);
                } else {
                    this.standaloneView = createItemView;
                    setContentView(this.standaloneView);
                }
                getContentView().setBackgroundColor(getResources().getColor(ColorRes.detail_background));
                // SCREEN_ORIENTATION_USER is applied here and again in applyOrientation.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
            }
        }
    }

    /**
     * Submits the previous usage event and starts one for feedItem. Its itemType label is: type
     * plus -magazine for magazine items; image; type plus -rss when both rssContent and rssUrl are
     * set; for videos, type plus the video source name; otherwise type plus -embeddedWebview. For
     * example, a status item without RSS fields gives status-embeddedWebview.
     */
    private void trackItem(FeedItem feedItem) {
        flushUsage();
        this.usageEvent = new UsageEvent("viewed");
        this.usageEvent.setServiceId(feedItem.serviceId);
        this.section3 = FlipboardManager.instance.getConfigService(feedItem.service);
        if (feedItem.product != null) {
            this.usageEvent.put("canAddToCart", true);
        }
        String str;
        String str2 = feedItem.type;
        if (feedItem.magazine != null) {
            str = str2 + "-magazine";
        } else if ("image".equals(str2)) {
            str = "image";
        } else if (feedItem.rssContent == null || feedItem.rssUrl == null) {
            if ("video".equals(str2)) {
                str2 = str2 + "-" + ItemUtil.getVideoSourceName(ItemUtil.getVideoSource(feedItem));
            } else {
                str2 = str2 + "-embeddedWebview";
            }
            str = str2;
        } else {
            str = str2 + "-rss";
        }
        this.usageEvent.put("itemType", str);
        this.usageEvent.put("sectionType", "feed");
        this.usageEvent.put("sectionIdentifier", this.section.getSectionId());
        this.usageEvent.put("sourceURL", feedItem.sourceURL);
        this.usageEvent.put("partnerID", feedItem.getPartnerId());
        this.usageEvent.setItem(feedItem);
        // An item that requires marking and has not been marked is queued for saving against the
        // section.
        if (feedItem.requiresMark && !feedItem.marked) {
            FlipboardManager.instance.queueSaveItem(this.section, feedItem);
            FlipboardManager.instance.queueSaveItem(this.section, null);
        }
    }

    private void bindSocialBar(View view, FeedItem feedItem) {
        // Binds only when an item is given and the view has a social_bar child. It prefers the
        // section's item that contains this id and falls back to the item passed in.
        if (!(feedItem == null || view.findViewById(AppIds.social_bar) == null)) {
            SocialBarTablet socialBarTablet = (SocialBarTablet) view.findViewById(AppIds.social_bar);
            FeedItem findItemContaining = this.section.findItemContaining(feedItem.id);
            if (findItemContaining != null) {
                feedItem = findItemContaining;
            }
            socialBarTablet.bind(feedItem, this.section);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        if (this.pager != null) {
            if (this.shownItem != null) {
                bundle.putString("extra_current_item", this.shownItem.id);
            }
            bundle.putInt("extra_flipcount", this.pager.flipCount);
            View currentView = currentView();
            if (!(currentView == null || currentView.findViewById(AppIds.social_bar) == null)) {
                ((SocialBarTablet) currentView.findViewById(AppIds.social_bar)).saveState(bundle);
            }
        }
    }

    /**
     * The view type is checked in order: magazine, image, status, video, then an RSS view when
     * both rssContent and rssUrl are set, else a web view. A video item that has RSS fields
     * therefore still gets the video view. A null item returns null, and onCreate then finishes.
     */
    private View createItemView(FeedItem feedItem) {
        ViewGroup rssDetailView;
        if (feedItem == null) {
            return null;
        }
        this.section3 = FlipboardManager.instance.getConfigService(feedItem.service);
        String str = feedItem.type;
        if (feedItem.magazine != null) {
            rssDetailView = new FlipmagDetailViewTablet(this, feedItem);
        } else if ("image".equals(str)) {
            ImageDetailTabletView imageDetailTabletView = (ImageDetailTabletView) View.inflate(this, LayoutRes.image_detail_tablet, null);
            rssDetailView = imageDetailTabletView;
            imageDetailTabletView.bindItem(feedItem);
        } else if ("status".equals(str)) {
            rssDetailView = new StatusDetailView(this, feedItem, this.section);
        } else if (feedItem.type.equals("video")) {
            rssDetailView = (VideoDetailTabletView) View.inflate(this, LayoutRes.video_detail_tablet, null);
            VideoDetailTabletView videoDetailTabletView = (VideoDetailTabletView) rssDetailView;
            videoDetailTabletView.bind(feedItem);
        } else if (feedItem.rssContent == null || feedItem.rssUrl == null) {
            rssDetailView = new WebDetailView(this, feedItem);
        } else {
            rssDetailView = new RssDetailView(this, feedItem);
        }
        bindSocialBar(rssDetailView, feedItem);
        return rssDetailView;
    }

    private View currentView() {
        // Returns null when there is no pager or when the current index is at or past the page
        // total.
        if (this.pager == null || this.pager.getCurrentPage() >= this.pager.getPageTotal()) {
            return null;
        }
        return this.pager.getPageView(this.pager.getCurrentPage());
    }

    @Override
    protected final String getFlipmagPartnerId() {
        // Returns the shown item's magazine partner id when the item, its details and the id are
        // all present; otherwise the superclass value.
        if (!(this.shownItem == null || this.shownItem.flipmagDetails == null || this.shownItem.flipmagDetails.partnerId == null)) {
            return this.shownItem.flipmagDetails.partnerId;
        }
        return super.getFlipmagPartnerId();
    }

    @Override
    protected final void applyOrientation() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        applyOrientation();
    }

    @Override
    public final FLActionBar getFLActionBar() {
        if (this.pager != null) {
            return (FLActionBar) this.pager.getChildAt(this.pager.getCurrentPage()).findViewById(AppIds.action_bar);
        }
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        flushUsage();
        if (this.pager != null) {
            this.pager.removeObserver(this);
        }
    }

    @Override
    public void finish() {
        Intent intent = new Intent();
        if (this.pager != null) {
            intent.putExtra("usage_intent_extra_flipcount", this.pager.flipCount + 1);
        }
        if (this.shownItem != null) {
            intent.putExtra("extra_result_item_id", this.shownItem.id);
        }
        intent.putExtra("extra_result_active_time", (this.resumeTime > 0 ? this.activeTime + (System.currentTimeMillis() - this.resumeTime) : this.activeTime) + this.extraActiveTime);
        setResult(3, intent);
        super.finish();
    }

    @Override
    protected void onActivityResult(int i, int i2, Intent intent) {
        super.onActivityResult(i, i2, intent);
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                this.extraActiveTime += extras.getLong("extra_result_active_time", 0);
            }
        }
    }

    @Override
    protected final String getAmlUrl() {
        // Returns the shown item's magazine AML URL when the item, its details and the URL are all
        // present; otherwise the superclass value.
        if (this.shownItem == null || this.shownItem.flipmagDetails == null || this.shownItem.flipmagDetails.amlUrl == null) {
            return super.getAmlUrl();
        }
        return this.shownItem.flipmagDetails.amlUrl;
    }

    @Override
    public boolean onSearchRequested() {
        return true;
    }

    @Override
    public boolean onTrackballEvent(MotionEvent motionEvent) {
        return true;
    }

    @Override
    public boolean dispatchTrackballEvent(MotionEvent motionEvent) {
        return true;
    }

    public final UsageEvent getUsageEvent() {
        return this.usageEvent;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public boolean dispatchTouchEvent(MotionEvent motionEvent) {
        boolean z = false;
        int action = motionEvent.getAction();
        // Two-finger pinch scales the content down; releasing without spreading closes the activity
        if (motionEvent.getPointerCount() >= 2) {
            float abs = Math.abs(motionEvent.getX(0) - motionEvent.getX(1));
            float abs2 = Math.abs(motionEvent.getY(0) - motionEvent.getY(1));
            this.currentPinchDistance = Math.sqrt(Math.pow((double) abs, 2.0d) + Math.pow((double) abs2, 2.0d));
            ViewGroup viewGroup = (ViewGroup) getContentView();
            if (viewGroup == null || viewGroup.getChildCount() == 0) {
                return false;
            }
            View childAt = viewGroup.getChildAt(0);
            if (this.startPinchDistance > 0.0d && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                float min = Math.min(1.0f, (float) (this.currentPinchDistance / this.startPinchDistance));
                childAt.setScaleX(min);
                childAt.setScaleY(min);
            }
        }
        // The pinch start is copied from the current distance on the matching action codes; until
        // then startPinchDistance stays zero and no scaling happens.
        if ((motionEvent.getPointerCount() == 2 && action == 0) || action == 261) {
            this.startPinchDistance = this.currentPinchDistance;
        }
        // On release, a pinch that ends at or below 110% of its start distance closes the
        // activity. From a 400 px start, ending at 430 px, under 440, finishes; ending at 450 px
        // resets the start to zero.
        if (action == 1 || (action & 6) == 6) {
            if (this.startPinchDistance <= 0.0d || this.currentPinchDistance > this.startPinchDistance * 1.1d) {
                this.startPinchDistance = 0.0d;
            } else {
                finish();
                return true;
            }
        }
        // Multi-pointer events are not passed on, so the views only ever see single-pointer input.
        if (motionEvent.getPointerCount() > 1) {
            return false;
        }
        // An IllegalArgumentException from the view tree is logged and the event reported as
        // unhandled.
        try {
            z = super.dispatchTouchEvent(motionEvent);
        } catch (IllegalArgumentException e) {
            Log.main.warning(e);
        }
        return z;
    }

    // Browsable flipmag:// view intents are swallowed instead of being started
    @Override
    public void startActivity(Intent intent) {
        if (intent.getAction() == null || !"android.intent.action.VIEW".equals(intent.getAction()) || intent.getCategories() == null || !intent.getCategories().contains("android.intent.category.BROWSABLE") || intent.getDataString() == null || !intent.getDataString().contains("flipmag://")) {
            super.startActivity(intent);
        }
    }

    /**
     * For NEXT, takes the id after the last page's item in itemIds; for PREVIOUS, the id before
     * the first page's item. With ids [a, b, c] and the last page on b, NEXT loads c; on c the
     * index is 3, out of range, so nothing is added. A page that isn't an ItemProvider adds
     * nothing.
     */
    final void loadAdjacentPage(FlipDirection flipDirection) {
        FeedItem feedItem = null;
        if (flipDirection == FlipDirection.NEXT) {
            View lastPage = this.pager.getPageView(this.pager.getPageTotal() - 1);
            if (lastPage instanceof ItemProvider) {
                FeedItem feedItem3 = ((ItemProvider) lastPage).getFeedItem();
                int indexOf = this.itemIds.indexOf(feedItem3.id) + 1;
                if (indexOf < this.itemIds.size()) {
                    feedItem = this.section.findItem((String) this.itemIds.get(indexOf));
                }
            }
        } else {
            View firstPage = this.pager.getPageView(0);
            if (firstPage instanceof ItemProvider) {
                FeedItem feedItem4 = ((ItemProvider) firstPage).getFeedItem();
                int indexOf = this.itemIds.indexOf(feedItem4.id) - 1;
                if (indexOf >= 0) {
                    feedItem = this.section.findItem((String) this.itemIds.get(indexOf));
                }
            }
        }
        if (feedItem != null) {
            // The insert index -1 appends the new page for NEXT, and 0 puts it at the front for
            // PREVIOUS.
            this.pager.insertFlippableView(flipDirection == FlipDirection.NEXT ? -1 : 0, createItemView(feedItem));
            // Drop the page farthest from the flip direction once too many are loaded
            if (this.pager.getPageTotal() > maxPreloadCount) {
                FlipContainer animationUtil = this.pager;
                // With a limit of 3, a fourth page appended on NEXT removes index 0, and one
                // inserted on PREVIOUS removes the last index.
                int i = flipDirection == FlipDirection.NEXT ? 0 : this.pager.getPageTotal() - 1;
                animationUtil.removeFlippableAt(i);
            }
        }
    }

    @Override
    public final PageBitmap getCurrentPage() {
        return super.getCurrentPage();
    }

    public void openSocialCard(View view) {
        // Toggles commentary only when the clicked view is itself the social bar.
        if (view != null && (view instanceof SocialBarTablet)) {
            ((SocialBarTablet) view).toggleCommentary();
        }
    }

    public void onCloseCornerPressed(View view) {
        // Sends the close corner through the home menu-item path using a blank ActionMenuItem.
        onMenuItemSelected(android.R.id.home, new ActionMenuItem(this, 0, 0, 0, null));
    }

    public void onDetailImageClicked(View view) {
        // Does nothing when hasUpdateAvailable or isUpdateOptional is true. The clicked view's tag
        // must be the FeedItem. Images open DetailActivity with request code 101, and
        // onActivityResult adds the active time it returns.
        if (!FlipboardManager.instance.hasUpdateAvailable() && !FlipboardManager.instance.isUpdateOptional()) {
            if (view.getTag() instanceof FeedItem) {
                FeedItem feedItem = (FeedItem) view.getTag();
                if (feedItem.type.equals("image")) {
                    Intent intent = new Intent(this, DetailActivity.class);
                    intent.putExtra("extra_current_item", feedItem.getBoxedId());
                    intent.putExtra("sid", this.section.getSectionIdAlias());
                    startActivityForResult(intent, 101);
                } else if (feedItem.type.equals("video")) {
                    // The YouTube branch reads shownItem, not the tapped item. The video id is
                    // the "v" query parameter of videoUrl, or of sourceURL when videoUrl is null.
                    if (!YouTubeHelper.isPlayerAvailable() || !this.shownItem.service.equals("youtube")) {
                        ItemUtil.openVideo(this, feedItem);
                    } else {
                        Intent intent2 = new Intent(this, YouTubePlayerActivity.class);
                        intent2.putExtra("youtube_video_id", Uri.parse(this.shownItem.videoUrl != null ? this.shownItem.videoUrl : this.shownItem.sourceURL).getQueryParameter("v"));
                        intent2.putExtra("extra_current_item", this.shownItem.getBoxedId());
                        intent2.putExtra("sid", this.section.getSectionIdAlias());
                        startActivityForResult(intent2, 101);
                    }
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.itemActiveTime += SystemClock.elapsedRealtime() - this.itemResumeTime;
        this.itemResumeTime = 0;
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.itemResumeTime = SystemClock.elapsedRealtime();
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        if (this.pager != null) {
            this.pager.flipCount = bundle.getInt("extra_flipcount") + 1;
        }
        if (bundle != null && bundle.containsKey("extra_social_bar")) {
            SocialBarTablet socialBarTablet = (SocialBarTablet) currentView().findViewById(AppIds.social_bar);
            if (socialBarTablet != null) {
                socialBarTablet.setReplyText(bundle.containsKey("extra_social_bar_reply") ? bundle.getString("extra_social_bar_reply") : null);
            }
        }
    }

    /**
     * Does nothing until a usage event exists. Writes flipCount and the active time as duration,
     * submits the event, then resets the counters and restarts the mark so the next item's time
     * starts now. For example, 3000 ms summed plus 2000 ms since resume gives 5000.
     */
    private void flushUsage() {
        if (this.usageEvent != null) {
            this.usageEvent.put("itemFlipCount", Integer.valueOf(this.flipCount));
            this.flipCount = 1;
            if (this.itemResumeTime > 0) {
                this.itemActiveTime += SystemClock.elapsedRealtime() - this.itemResumeTime;
            }
            this.usageEvent.duration = this.itemActiveTime;
            this.itemActiveTime = 0;
            this.itemResumeTime = SystemClock.elapsedRealtime();
            this.usageEvent.submit();
        }
    }

    @Override
    public void onBackPressed() {
        if (this.isStandalone && this.standaloneView != null && (this.standaloneView instanceof WebDetailView)) {
            if (((WebDetailView) this.standaloneView).handleBackPress()) {
                return;
            }
        } else if ((currentView() instanceof WebDetailView) && ((WebDetailView) currentView()).handleBackPress()) {
            return;
        }
        super.onBackPressed();
    }
}
