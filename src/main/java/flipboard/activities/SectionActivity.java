/*
 * Shows one feed section in a flippable SectionView and keeps that view in step with the activity
 * lifecycle. On stop, the view's flip position, ad slots, exit time and first visible item are
 * saved into a cache on FlipboardManager. The next onCreate takes that cache as saved state only
 * when the same section reopens with the same first item within a minute. A UsageEvent built in
 * setUpSectionView collects flip counts, cart views, active time and items viewed from child
 * activity results. It is submitted in onDestroy, or early when the subsection picker switches to
 * another section.
 */
package flipboard.activities;

import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;

import flipboard.app.R;
import flipboard.gui.SectionView;
import flipboard.gui.dialog.DialogBuilder;
import flipboard.gui.item.SectionItem;
import flipboard.io.Analytics;
import flipboard.io.UsageEvent;
import flipboard.model.FeedItem;
import flipboard.service.Account;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.settings.Googlereader;
import flipboard.settings.Settings;
import flipboard.util.AndroidUtil;
import flipboard.util.Log;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class SectionActivity extends FeedActivity {

    public static final Log sectionLog = Log.getLog("section");
    private SectionView sectionView;

    /**
     * Kept from onSubsectionClicked so its highlight background can be cleared when the picker
     * returns with request code 20023.
     */
    private View subsectionButton;

    /**
     * Analytics event for the section on screen; a new one is built by every setUpSectionView
     * call.
     */
    private UsageEvent usageEvent;
    /**
     * Raised by one each time a child started with request code 101 returns result code 3.
     */
    private int itemsViewed;
    /**
     * Starts at 1 per section and grows in onActivityResult by itemsViewed plus the flip count a
     * child reports.
     */
    private int totalFlipCount;

    /**
     * Keys written by onSaveInstanceState and read back by the resume check in onCreate.
     */
    private final String exitTimeKey = "state_exit_time";
    private final String sectionIdKey = "state_section_id";
    private final String firstItemIdKey = "state_first_item_id";
    /**
     * A snapshot older than 60,000 ms is ignored and the section opens at its first page.
     */
    private final long maxResumeIdleMillis = 60 * 1000; // 1 min

    /**
     * Volume flipping settings are re-read from prefs on every onResume; lastVolumeFlipTime
     * throttles repeated flips while a key is held.
     */
    private boolean volumeFlipEnabled;
    private long lastVolumeFlipTime;
    private int volumeFlipDelay;

    /**
     * Counts cart menu taps, including taps when the section has no cart URL; reported as
     * viewCart.
     */
    private int viewCartCount;

    /**
     * Active time reported back by child activities, added to the base activeTime when the event
     * duration is set.
     */
    long activeTimeMillis;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The base onCreate may already have finished the activity, in which case nothing here
        // runs.
        if (isFinishing()) {
            return;
        }

        // Without a section there is nothing to show, so the activity closes before any view is
        // built.
        if (section == null) {
            finish();
            return;
        }

        // The cache is read and cleared at once, so one snapshot can be consumed by at most one
        // onCreate.
        Bundle userSettingsCache = FlipboardManager.instance.userSettingsCache;
        FlipboardManager.instance.userSettingsCache = null;
        // A bundle supplied by the system always wins; the cache is only a fallback when there is
        // none.
        if (savedInstanceState == null && userSettingsCache != null) {
            // Decide whether to restore view state based on the events since we last took a snapshot. If the section id and/or the first
            // item has changed, don't bother restoring.
            String sid = userSettingsCache.getString(sectionIdKey);
            if (section != null && sid != null && sid.equals(section.getSectionId())) {
                boolean noFirstItem = section.getFirstItem() == null;
                String firstItemId = noFirstItem ? null : section.getFirstItem().getBoxedId();
                long now = System.currentTimeMillis();
                long exitTime = userSettingsCache.getLong(exitTimeKey);
                String saveItemId = userSettingsCache.getString(firstItemIdKey);
                // All three must hold: same section id, same first item, and under a minute idle.
                // Example: stopped at t and reopened at t+45 s with an unchanged first item
                // resumes at the saved flip position; at t+90 s, or after new items arrive on top,
                // it starts at position 0.
                if ((saveItemId != null) && saveItemId.equals(firstItemId) && (now - exitTime < maxResumeIdleMillis)) {
                    savedInstanceState = userSettingsCache;
                }
            }
        }
        // Push state is reset here and again at the end of onDestroy, bracketing the getPushCount
        // read that feeds addToCart.
        FlipboardManager.instance.resetPushState();

        setUpSectionView(savedInstanceState);

        // check for google login
        if (section.getService() != null && section.getService().equals("googlereader")) {
            Account googleAccount = flipboardManager.getUser().findAccount("googlereader");
            if (section.isPrivate() && googleAccount != null) {
                // show the Google Reader options popup once, unless an option has been set already
                if (FlipboardManager.instance.prefs.getBoolean("show_google_reader_options_popup", true)) {
                    FlipboardManager.instance.prefs.edit().putBoolean("show_google_reader_options_popup", false).commit();
                    SharedPreferences prefs = Settings.getPrefsFor(Googlereader.class);
                    boolean hasAtLeastOnePref = false;
                    // Reflects over the public fields of the Googlereader settings class; any
                    // field other than STRINGS that already has a stored value counts as an option
                    // the user has chosen.
                    for (Field field : Googlereader.class.getFields()) {
                        String name = field.getName();
                        if (!name.equals("STRINGS") && prefs.contains(name)) {
                            hasAtLeastOnePref = true;
                            break;
                        }
                    }
                    if (!hasAtLeastOnePref) {
                        DialogBuilder dialog = new DialogBuilder();
                        dialog.setTitleRes(R.string.google_reader_dialog_title);
                        dialog.setMessageRes(R.string.google_reader_dialog_message);
                        dialog.setPositiveButtonRes(R.string.google_reader_dialog_positive);
                        dialog.setNegativeButtonRes(R.string.google_reader_dialog_negative);
                        dialog.setListener(new GoogleReaderOptionsListener(this));
                        dialog.show(getSupportFragmentManager(), "googlereader");
                    }
                }
            }
        }

        // Runs only after the section view is in place.
        afterCreate();
    }

    @Override
    protected final void updateItem(FeedItem item) {
        super.updateItem(item);
        sectionView.redrawItem(item);
    }

    /**
     * Called from onCreate and again with Bundle.EMPTY when switching sections; an empty bundle
     * gives position 0 and no ad slots, and every counter is reset for the new section.
     */
    private void setUpSectionView(Bundle savedInstanceState) {
        int savedTopItem = 0;
        String adSlots = null;
        if (savedInstanceState != null) {
            savedTopItem = savedInstanceState.getInt("flip_position");
            adSlots = savedInstanceState.getString("state_adslots");
        }
        Bundle intentExtras = getIntent().getExtras();
        boolean updateIfNeeded = intentExtras.getBoolean("update_section_if_needed", false);
        sectionView = new SectionView(this, section, savedTopItem, updateIfNeeded, adSlots);
        // The position is passed to the constructor and also flipped to explicitly, so the view
        // opens on the saved page.
        sectionView.flipTo(savedTopItem);
        setContentView(sectionView);

        usageEvent = new UsageEvent("section");
        usageEvent.set("action", "viewed");
        usageEvent.set("sectionType", "feed");
        usageEvent.set("sectionIdentifier", section.getSectionId());
        // The partner id field is filled from the section's meta text.
        usageEvent.set("partnerID", section.getMetaText());
        usageEvent.setSource(intentExtras.getString("content_discovery_from_source"));

        lastVolumeFlipTime = 0;
        // Together with onDestroy's sectionView.flipCount, this yields totalFlipCount + flipCount
        // for the event.
        totalFlipCount = 1;
        itemsViewed = 0;
        viewCartCount = 0;
        activeTimeMillis = 0;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (sectionView != null) {
            outState.putInt("flip_position", sectionView.getFlipPosition());
            outState.putLong(exitTimeKey, System.currentTimeMillis());
            outState.putString("state_adslots", sectionView.getAdSlotsState());
            // Section and first-item ids are written only when a first visible item exists;
            // without them the sid check in onCreate fails and the snapshot is discarded.
            if (section != null) {
                FeedItem item = sectionView.getFirstVisibleItem();
                if (item != null) {
                    outState.putString(sectionIdKey, section.getSectionId());
                    outState.putString(firstItemIdKey, item.id);
                }
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Entries are matched by title text; the two debug entries are compared against literal
        // strings, and anything else goes to the base class.
        boolean result = true;
        CharSequence title = item.getTitle();
        if (getResources().getString(R.string.menu_refresh).equals(title)) {
            sectionView.refresh();
        } else if ("Dump Pages".equals(title)) {
            sectionView.dumpPages();
        } else if ("Dump Section".equals(title)) {
            sectionView.dumpSection();
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // No item menu while an app update is pending or a page flip is still animating.
        if (flipboardManager.hasUpdateAvailable() || sectionView.getFlipsInProgress() > 0) {
            return;
        }

        if (v instanceof SectionItem) {
            SectionItem sectionItem = (SectionItem) v;
            FeedItem item = sectionItem.item;
            showItemMenu(section, item);
        }
    }

    @Override
    protected void onStart() {
        Intent intent = getIntent();
        Bundle intentExtras = intent.getExtras();
        // Other section activities are finished 300 ms later through a task posted to the main
        // thread.
        if (intentExtras.getBoolean("should_finish_other_section_activites")) {
            FlipboardManager.instance.postToMainAfter(300, new FinishOtherSectionsTask(this));
        }
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        // If the section has been deleted, go away immediately.
        if (section != null && !flipboardManager.getUser().containsSection(section)) {
            finish();
            return;
        }

        // enable volume key flipping if the pref is set
        volumeFlipEnabled = prefs.getBoolean("volume_button_flip", false);
        // Delay defaults to 500 ms between flips while a volume key is held.
        volumeFlipDelay = prefs.getInt("volume_flip_delay", 500);

        // Scroll to the item passed in the intent, then unset the item id once we've seen it so it doesn't get used again if Android
        // restarts the activity automatically.
        Intent intent = getIntent();
        String itemid = intent.getStringExtra("item");
        if (itemid != null) {
            // The extra is cleared before scrolling, so an automatic restart of the activity does
            // not jump to this item again.
            intent.putExtra("item", (String) null);
            if (sectionView != null) {
                sectionView.scrollToItem(itemid);
            }
        }

        refreshSection();
    }

    @Override
    protected void onStop() {
        // A fresh bundle is filled by onSaveInstanceState and parked on FlipboardManager for the
        // next SectionActivity's onCreate.
        Bundle savedInstanceState = new Bundle();
        onSaveInstanceState(savedInstanceState);
        FlipboardManager.instance.userSettingsCache = savedInstanceState;
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // usageEvent is non-null only if setUpSectionView ran, so an activity that finished early
        // in onCreate submits nothing.
        if (usageEvent != null) {
            usageEvent.set("flipCount", sectionView.flipCount + 1);

            // Example: totalFlipCount 1 and sectionView.flipCount 4 report flipCount 5 and
            // totalFlipCount 5.
            usageEvent.set("totalFlipCount", totalFlipCount + sectionView.flipCount);
            usageEvent.set("maxSectionDepth", sectionView.maxSectionDepth);
            usageEvent.setService(section.getService());
            // Sections with a cart URL always report viewCart and addToCart, even when zero; other
            // sections report them only when non-zero.
            if (viewCartCount > 0 || section.getMeta().cartUrl != null) {
                usageEvent.set("viewCart", viewCartCount);
            }
            int pushCount = FlipboardManager.instance.getPushCount();
            if (pushCount > 0 || section.getMeta().cartUrl != null) {
                usageEvent.set("addToCart", pushCount);
            }
            // Duration adds time spent in child activities, while layoutViewDuration is this
            // screen's activeTime alone in seconds, e.g. 12,500 ms gives 12.5.
            usageEvent.duration = activeTime + activeTimeMillis;
            usageEvent.set("layoutViewDuration", (double) (activeTime) / 1000.0);
            if (section.getLabel() != null) {
                usageEvent.set("strategy", section.getLabel());
            }
            usageEvent.submit();
        }

        if (section != null) {
            // A flagged section is reloaded outright; otherwise a dirty table of contents is
            // updated by a task posted to the main thread.
            if (section.isFlagged()) {
                section.reload();
            } else if (section.isTocDirty()) {
                flipboardManager.postToMain(new TocUpdateTask(this));
            }
        }

        FlipboardManager.instance.resetPushState();

        // Cleared so late callbacks cannot reach the destroyed view through this activity.
        sectionView = null;
        super.onDestroy();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        if (volumeFlipEnabled) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_VOLUME_UP:
                        // On key down a flip happens for the first press (repeat count 0) or once
                        // more than volumeFlipDelay ms have passed since the last flip. Example:
                        // with 500 ms and a held key repeating quickly, about two flips per
                        // second. The key is consumed either way.
                        if ((System.currentTimeMillis() - lastVolumeFlipTime > volumeFlipDelay || event.getRepeatCount() == 0)) {
                            sectionView.flipUp();
                            lastVolumeFlipTime = System.currentTimeMillis();
                        }
                        return true;
                    case KeyEvent.KEYCODE_VOLUME_DOWN:
                        if ((System.currentTimeMillis() - lastVolumeFlipTime > volumeFlipDelay || event.getRepeatCount() == 0)) {
                            sectionView.flipDown();
                            lastVolumeFlipTime = System.currentTimeMillis();
                        }

                        return true;
                    default:
                        // do nothing
                }
            }

            // Matching key-up events are consumed too, so volume keys never reach the default
            // handling while volume flipping is on.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) {
                    return true;
                }
            }
        }

        return super.dispatchKeyEvent(event);
    }

    @Override
    protected final void onLaunchIntent(Intent intent) {
        ComponentName cn = intent.getComponent();
        if (section != null) {
            String currentItemId = intent.getStringExtra("extra_current_item");
            if (currentItemId != null) {
                FeedItem flippedItem = section.findItem(currentItemId);
                if (cn != null && flippedItem != null && DetailActivity.class.getName().equals(cn.getClassName()) && flippedItem.type.equals("image")) {
                    overridePendingTransition(0, 0);
                } else {
                    super.onLaunchIntent(intent);
                }
            }
        }
    }

    @Override
    protected final void onItemUpdated(FeedItem item) {
        super.onItemUpdated(item);
        sectionView.itemUpdated(item);
    }

    @Override
    public final View getContentView() {
        return sectionView;
    }

    @Override
    public final List getItemList() {
        // A new list on each call, filled by the section view.
        ArrayList items = new ArrayList();
        sectionView.collectItems(items);
        return items;
    }

    @Override
    protected final void handleNetworkReconnect() {
        sectionView.onNetworkReconnect();
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // Actions are picked by item id, and the base handler is called and its result returned
        // for every item. Children started with request code 101 report flips and active time back
        // through onActivityResult.
        if (item.getItemId() == R.id.section_overflow_first) {
            sectionView.refresh();
        } else if (item.getItemId() == R.id.section_content_guide) {
            ContentDrawerActivity.openContentDrawer(this);
        } else if (item.getItemId() == R.id.menu_options) {
            sectionView.showOptions();
        } else if (item.getItemId() == R.id.section_overflow_second) {
            startActivityForResult(new Intent(this, ComposeActivity.class), 101);
        } else if (item.getItemId() == R.id.menu_cart) {
            viewCartCount++;
            String url = section.getMeta().cartUrl;
            if (url != null) {
                AndroidUtil.openUrl(this, url);
            }
        } else if (item.getItemId() == R.id.section_audio) {
            startActivityForResult(new Intent(this, AudioPlayerActivity.class), 101);
            overridePendingTransition(R.anim.slide_in, 0);
            Analytics.instance.logEvent("audioControlButtonTapped");
        } else if (item.getItemId() == R.id.section_add) {
            sectionView.onAddSection();
        }
        return super.onMenuItemSelected(featureId, item);
    }

    /**
     * Opens the subsection picker with request code 20023. The button's tag chooses the white or
     * normal pressed background, which stays until the picker returns.
     */
    public void onSubsectionClicked(View v) {
        Intent intent = new Intent(this, SubsectionActivity.class);
        intent.putExtra(SubsectionActivity.serviceNameExtra, section.getService());
        intent.putExtra(SubsectionActivity.sectionIdExtra, section.getSectionIdAlias());
        startActivityForResult(intent, 20023);
        overridePendingTransition(R.anim.slide_in, 0);
        String style = (String) v.getTag();
        if (style != null && style.equalsIgnoreCase("use_white_icons")) {
            v.setBackgroundResource(R.drawable.subsection_button_white_bg);
        } else {
            v.setBackgroundResource(R.drawable.subsection_button_bg);
        }
        subsectionButton = v;

        Analytics.instance.logEvent("sectionTitleButtonTapped");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For request code 20023, the button highlight is cleared first. An OK result naming a
        // different sid closes the current view, swaps the section, and submits the old section's
        // event. The view is then rebuilt from an empty bundle, so the new section starts at
        // position 0 with a fresh event and counters.
        if (requestCode == 20023) {
            if (subsectionButton != null) {
                subsectionButton.setBackgroundDrawable(null);
            }
            if (resultCode == RESULT_OK) {
                String sid = data.getStringExtra("sid");
                Section section2 = flipboardManager.getUser().findSection(sid);
                if (!section.matchesId(sid)) {
                    // Switch to a different section.
                    sectionView.close();
                    section = section2;
                    usageEvent.submit();
                    setUpSectionView(Bundle.EMPTY);
                    // Make sure the section gets into the hidden sections list
                    if (!section.hasId()) {
                        flipboardManager.getUser().addHiddenSection(section);
                    }
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
        // This part runs for every request code whenever the result carries an intent.
        int nRun = 0;

        if (data != null) {
            Bundle results = data.getExtras();
            if (results != null) {
                nRun = results.getInt("usage_intent_extra_flipcount", 0);
                activeTimeMillis += results.getLong("extra_result_active_time", 0L);
            }

            // Uses itemsViewed as it stands before the increment below. Example: itemsViewed 2 and
            // a child reporting 5 flips add 7. A 101 result with code 3 then makes itemsViewed 3,
            // which counts only from the next result.
            totalFlipCount += itemsViewed + nRun;

            if (101 == requestCode) {
                if (3 == resultCode) {
                    itemsViewed += 1;
                }
            }

            usageEvent.set("totalItemsViewed", itemsViewed);
        }
    }

    /**
     * Does nothing before the view exists or after onDestroy has cleared it.
     */
    public final void refreshSection() {
        if (sectionView != null) {
            sectionView.updateHeader();
            sectionView.updateContent();
        }
    }
}
