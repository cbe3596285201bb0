/*
 * Home table-of-contents screen built around a single `TocView`. While the `do_first_launch`
 * preference is true, `onCreate` redirects to `FirstRunActivity`. Otherwise it builds the view,
 * handles widget-tap and content-drawer extras, syncs when needed and starts analytics. `onResume`
 * opens a navigation event, watches sync while the user has no state yet, and refreshes either at
 * once on the first resume or 1 s later. `onPause` undoes that work, and the menu handles
 * sign-out, cache clearing, settings and compose.
 */
package flipboard.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import flipboard.app.AppIds;
import flipboard.app.FlipboardApplication;
import flipboard.app.StringIds;
import flipboard.gui.MessageToast;
import flipboard.gui.dialog.FLProgressDialog;
import flipboard.gui.toc.TocView;
import flipboard.io.Analytics;
import flipboard.io.AnalyticsService;
import flipboard.io.Connectivity;
import flipboard.io.UsageEvent;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.SignOutTask;
import flipboard.service.SyncEvent;
import flipboard.service.UserSession;
import flipboard.util.Log;
import flipboard.util.Observer;
import flipboard.widget.FlipboardWidgetManager;

public class TOCActivity extends FlipboardActivity {
    TocView tocView;
    private boolean firstResume = true;
    /**
     * One runnable is shared by later resumes and network reconnects, both of which post it 1000
     * ms later.
     */
    private Runnable refreshTask = new AutoRefreshRunnable(this);
    private UsageEvent navigationEvent;
    private Observer syncListener;

    /**
     * Only `SYNC_FAILED` produces feedback (a toast); all other sync events are ignored.
     */
    static void handleSyncMessage(TOCActivity activity, SyncEvent message) {
        switch (message) {
            case SYNC_FAILED:
                MessageToast.showMessage(activity, activity.getResources().getString(StringIds.sync_failed));
                break;
            default:
                break;
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clearing `tocView` makes `refreshIfNeeded` skip its update-indicator call. The
        // placeholder `View` replaces the old content.
        tocView = null;
        setContentView(new View(this));
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        // This is set before `super.onCreate` so the base class sees swipe-back disabled during
        // its own setup.
        swipeBackEnabled = false;
        super.onCreate(savedInstance);
        if (!isFinishing()) {
            // The preference defaults to true, so a missing value counts as a first launch.
            if (FlipboardManager.instance.prefs.getBoolean("do_first_launch", true)) {
                Intent introIntent = new Intent(this, FirstRunActivity.class);
                // `REORDER_TO_FRONT` brings an existing `FirstRunActivity` forward instead of
                // stacking a new one.
                introIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(introIntent);
                finish();
            } else {
                Intent intent = getIntent();
                // Both handlers consume their extras. The widget result decides the starting page
                // below.
                boolean redirect = handleWidgetTap(intent);
                handleContentDrawerIntent(intent);
                int position;
                UserSession userSession = flipboardManager.getUser();
                // A missing `page` extra means page 0.
                position = intent.getIntExtra("page", 0);
                int size = userSession.sections.size();

                tocView = new TocView(this);
                if (redirect) {
                    // After a widget tap the `page` extra is ignored: tablets open on page 1 and
                    // phones on page 0.
                    tocView.setFlipPosition(FlipboardApplication.instance.isTablet() ? 1 : 0);
                } else {
                    tocView.setFlipPosition(position);
                }
                setContentView(tocView);
                Log tocLog = TocView.log;
                (new Object[1])[0] = size;

                // A sync starts only for a user who has a uid but no state yet.
                if (userSession.hasUid() && !userSession.hasUserState()) {
                    userSession.syncNow();
                }

                AnalyticsService.start(getIntent());
                FlipboardWidgetManager.getInstance().refreshWidgets();

                createNetworkObserver();
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // The view is rebuilt only for a widget tap. On phones the new view keeps its default flip
        // position.
        if (handleWidgetTap(intent)) {
            tocView = new TocView(this);
            if (FlipboardApplication.instance.isTablet()) {
                tocView.setFlipPosition(1);
            }
            setContentView(tocView);
        }

        handleContentDrawerIntent(intent);
    }

    /**
     * Returns true when a `sid` extra is present. Both extras are then nulled so the same intent
     * is not handled twice. The section's matching item, or null when the section is unknown,
     * becomes the current item. `firstResume` is set so the next resume refreshes at once.
     */
    private boolean handleWidgetTap(Intent intent) {
        boolean redirect = false;
        final String sid = intent.getStringExtra("sid");
        if (sid != null) {
            redirect = true;

            final String sectionIdentifier = sid;
            final String feedItemIdentifier = intent.getStringExtra("item");
            UsageEvent.record("widget tap", "sectionIdentifier", sectionIdentifier, feedItemIdentifier);

            intent.putExtra("sid", (String) null);
            intent.putExtra("item", (String) null);

            Section section = flipboardManager.getUser().findSection(sectionIdentifier);
            if (section != null) {
                FeedItem feedItem = section.findItem(feedItemIdentifier);
                flipboardManager.setCurrentItem(feedItem);
            } else {
                flipboardManager.setCurrentItem((FeedItem) null);
            }
            firstResume = true;
        }
        return redirect;
    }

    /**
     * A selection path in the intent opens the content guide at that path; the result tells
     * whether that happened.
     */
    private boolean handleContentDrawerIntent(Intent intent) {
        boolean redirect = false;
        final String path = intent.getStringExtra(ContentDrawerActivity.selectionPathExtra);
        if (path != null) {
            redirect = true;
            ContentDrawerActivity.openContentGuide(this, path);
        }
        return redirect;
    }

    @Override
    protected void onResume() {
        super.onResume();

        navigationEvent = new UsageEvent("navigation");
        navigationEvent.put("type", "toc");

        // The observer is added only while the user lacks state, and `onPause` removes it.
        UserSession user = flipboardManager.getUser();
        if (!user.hasUserState()) {
            syncListener = new StatusCallback(this);
            user.addObserver(syncListener);
        }

        flipboardManager.getUser().updateState();

        flipboardManager.checkForAlerts(this);

        scheduleRefresh();

        // The first resume refreshes at once. Later resumes post `refreshTask` to run 1000 ms
        // later.
        if (firstResume) {
            refreshIfNeeded();
            firstResume = false;
        } else {
            flipboardManager.postToMainAfter(1000, refreshTask);
        }
    }

    /**
     * Nothing happens when auto refresh is not allowed. Otherwise, if a refresh is due at `now`,
     * updates are fetched and `DelayedRefreshRunnable` receives the user and that same timestamp.
     * If no refresh is due, the updating indicator is turned off.
     */
    final void refreshIfNeeded() {
        if (Connectivity.instance.canAutoRefresh()) {
            UserSession user = flipboardManager.getUser();
            long now = System.currentTimeMillis();
            if (user.isRefreshDue(now)) {
                user.fetchUpdates(new DelayedRefreshRunnable(this, user, now));
            } else if (tocView != null) {
                tocView.setUpdating(false);
            }
        }
    }

    @Override
    protected void onPause() {
        // An open overlay is closed before the screen goes to the background.
        if (tocView.isOverlayShown()) {
          tocView.hideOverlay();
        }

        if (syncListener != null) {
            flipboardManager.getUser().removeObserver(syncListener);
            syncListener = null;
        }

        if (navigationEvent != null) {
            // The duration is measured from the event created in `onResume`.
            navigationEvent.duration = System.currentTimeMillis() - navigationEvent.startTime;
            navigationEvent.send();
        }

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Analytics is started only on the non-first-launch path of `onCreate`, so it is stopped
        // only under the same condition.
        if (!prefs.getBoolean("do_first_launch", true)) {
            AnalyticsService.stop();
        }
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstance) {
        // The flip position is saved here and restored to the `TocView` that `onCreate` built,
        // because restoring runs after `onCreate`.
        savedInstance.putInt("flip_position", tocView.getFlipPosition());
        super.onSaveInstanceState(savedInstance);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstance) {
        if (savedInstance != null && savedInstance.containsKey("flip_position")) {
            int position = savedInstance.getInt("flip_position");
            tocView.setFlipPosition(position);
        }
        super.onRestoreInstanceState(savedInstance);
    }

    public void refreshClicked(View view) {
        refresh();
        Analytics.instance.logEvent("tocRefreshButtonPressed");
    }

    /**
     * With a connection all sections are refreshed; without one a toast explains why. The overlay
     * is hidden in both cases.
     */
    public final void refresh() {
        UserSession user = flipboardManager.getUser();
        if (Connectivity.instance.isConnected()) {
            user.refreshSections(true);
        } else {
            MessageToast.showMessage(this, getResources().getString(StringIds.no_connection));
        }
        if (tocView.isOverlayShown()) {
            tocView.hideOverlay();
        }
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        boolean handled = false;
        if (item.getItemId() == AppIds.menu_sign_out) {
            SignOutTask signOutTask =
                new SignOutTask(this, FlipboardManager.instance.getUser().sections);
            signOutTask.start();
            Log log = Log.log;
            handled = true;
        } else if (item.getItemId() == AppIds.menu_clear_cache) {
            // The dialog is handed to `ClearCacheRunnable` so the runnable can act on it once
            // clearing is done. `CancelListener` handles a user cancel.
            final FLProgressDialog progress = new FLProgressDialog(this, StringIds.progress_message);
            progress.setOnCancelListener(new CancelListener(this));
            progress.show();

            FlipboardManager.instance.postToUi(new ClearCacheRunnable(this, progress));
            handled = true;
        } else if (item.getItemId() == AppIds.menu_settings) { // Settings button
            if (tocView.isOverlayShown()) {
                tocView.hideOverlay();
                // Settings opens 350 ms after the overlay is hidden, via the shared timer, rather
                // than immediately.
                flipboardManager.sharedTimer.schedule(new SettingsTimerTask(this), 350);
            } else {
                Intent intent = new Intent(this, SettingsActivity.class);
                startActivity(intent);
            }
            Analytics.instance.logEvent("tocSettingsButtonPressed");
            handled = true;
        } else if (item.getItemId() == AppIds.menu_compose) { // Compose status button
            startActivity(new Intent(this, ComposeActivity.class));
            handled = true;
        } else {
            // Any other item id falls through to the base class, whose answer is returned.
            handled = super.onMenuItemSelected(featureId, item);
        }
        return handled;
    }

    @Override
    public void onBackPressed() {
        if (tocView.isOverlayShown()) {
            tocView.hideOverlay();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Called when a page of the toc view is tapped
     */
    public void onPageClicked(View view) {
        if (tocView.isOverlayShown()) {
            tocView.hideOverlay();
        }
    }

    @Override
    protected final void handleNetworkReconnect() {
        // After reconnecting, the same delayed refresh as a later resume is posted.
        flipboardManager.postToMainAfter(1000, refreshTask);
    }

    /**
     * Called when the content drawer button is tapped.
     */
    public void openContentDrawer(View target) {
        if (FlipboardApplication.instance.isTablet()) {
            // If the current device is a tablet, animate the transition.
            ScaleAnimation scaleAnimation = new ScaleAnimation(1, 1.3f, 1, 1,
                        Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
            scaleAnimation.setDuration(500);
            target.startAnimation( scaleAnimation );
        }
        ContentDrawerTabletActivity.openContentDrawer(this);
    }

    public void openContentDrawerOnAccount(View target) {
        ContentDrawerActivity.openContentDrawerOnAccount(this);
    }

    public void onShareItem(View target) {
        // Sharing applies only when the first page is showing.
        if (tocView.getFlipPosition() == 0) {
            tocView.firstPage.onShareItem();
        }
    }
}
