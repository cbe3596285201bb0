/*
 * Coordinates the home-screen widgets from one shared instance: it counts the installed small and
 * medium widgets, broadcasts an update intent to each one, and picks the feed item each widget
 * shows. Picked item ids are kept in an ordered list plus a set. They are saved as JSON in the
 * widget_state preferences, so items are not repeated after a restart, and the oldest are trimmed
 * when too many build up. Refreshes come from cover-stories section updates, section resets, a
 * regained connection and a repeating alarm whose interval, in seconds, is stored under
 * widget_updates.
 */
package flipboard.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.text.format.DateUtils;

import flipboard.activities.WidgetConfigActivity;
import flipboard.app.FlipboardApplication;
import flipboard.io.Connectivity;
import flipboard.json.LayoutParser;
import flipboard.json.Serializer;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.SectionEvent;
import flipboard.util.Log;
import flipboard.util.Observer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Manage updates for all basic widgets on the home screen.
 */
public final class FlipboardWidgetManager implements Observer {
	static Log log = Log.getLog("widget");

	/**
	 * Read and cleared by ConnectivityListener, which forces an update as soon as a connection is
	 * available.
	 */
	boolean refreshPending;
	/**
	 * The observed cover-stories section; SectionChangeListener replaces it on a section reset,
	 * and onEvent compares against it by identity.
	 */
	Section currentSection;

	private final Context context;
	/**
	 * Ids in the order they were shown, oldest first, so trimming from the front drops the oldest;
	 * usedIdSet mirrors it for fast membership checks.
	 */
	private final List usedIds;
	private final Set usedIdSet;
	private SharedPreferences prefs;
	/**
	 * -1 means not counted yet; the constructor loads the saved value, and getWidgetCount counts
	 * lazily while it is still -1.
	 */
	private int widgetCount = -1;
	/**
	 * Keyed by app widget id, holding the item most recently picked for that widget.
	 */
	private HashMap<Integer, WidgetItem> widgetItems;
	static FlipboardWidgetManager instance;
	boolean exceptionSeen;
	long lastUpdateTime;
	long nextAllowedTime;

	/**
	 * Created lazily under the class lock, so concurrent first callers share one instance built on
	 * the application context.
	 */
	public static synchronized FlipboardWidgetManager getInstance() {
		if (instance == null) {
			instance = new FlipboardWidgetManager(FlipboardApplication.instance);
		}
		return instance;
	}
	
	private FlipboardWidgetManager(Context context) {
		this.context = context;
		usedIds = new ArrayList();
		usedIdSet = new HashSet();
		prefs = context.getSharedPreferences("widget_state", Context.MODE_PRIVATE);
		nextAllowedTime = System.currentTimeMillis() - TimeUnit.HOURS.toMillis(5);
		widgetCount = prefs.getInt("widget_count", -1);
		widgetItems = new HashMap<Integer, WidgetItem>();
		// Loads ids shown before a restart, so they stay excluded from picking.
		loadUsedIds();

		// Watch section changes and refresh widgets when the content is updated
		currentSection = FlipboardManager.instance.getUser().getCoverStories();
		currentSection.addObserver(this);
		FlipboardManager.instance.addObserver(new SectionChangeListener(this));

		// If we have a refresh scheduled, refresh as soon as we have some type of connectivity
		Connectivity.instance.addObserver(new ConnectivityListener(this));

		// The alarm is registered again only when widgets exist and an interval has already been
		// stored.
		if (getWidgetCount() > 0 && prefs.contains("widget_updates")) {
			scheduleUpdates();
		}
	}

	public final int getWidgetCount() {
		if (widgetCount == -1) {
			countWidgets();
		}
		return widgetCount;
	}

	final void countWidgets() {
		int count = 0;
		for (Class clazz : new Class[] {FlipboardWidgetSmall.class, FlipboardWidgetMedium.class}) {
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
			int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(context, clazz));
			for (int id : ids) {
				count++;
			}
		}
		saveWidgetCount(count);
	}

	/**
	 * Negative counts are clamped to 0. A count of 0 removes the key, so a later construction
	 * reads -1 and counts again; preferences are written only when the value changes.
	 */
	private void saveWidgetCount(int count) {
		if (count < 0) count = 0;
		int oldWidgetCount = widgetCount;
		if (oldWidgetCount != count) {
			widgetCount = count;
			if (count == 0) {
				prefs.edit().remove("widget_count").commit();
			}
			else {
				prefs.edit().putInt("widget_count", count).commit();
			}
		}
	}

	final WidgetItem getWidgetItem(int id) {
		return widgetItems.get(id);
	}

	static boolean canUpdate() {
		return FlipboardManager.instance.getUser().canUpdate();
	}

	/**
	 * Forgets every shown id, so all items become eligible again.
	 */
	final synchronized void reset() {
		usedIds.clear();
		usedIdSet.clear();
		saveUsedIds();
	}

	/**
	 * Refresh all available widgets.
	 */
	public final void refreshWidgets() {
		updateWidgets(false);
	}

	/**
	 * Refresh all available widgets unless they were updated within the last minute.
	 *
	 * @return  Count of widgets that are/were being updated.
	 */
	final int updateWidgets(boolean forceUpdate) {
		// Throttled to one pass per minute unless forced: with lastUpdateTime 30 s in the past and
		// forceUpdate false, it returns -1 without sending anything.
		int count = -1;
		if (forceUpdate || lastUpdateTime < System.currentTimeMillis() - DateUtils.MINUTE_IN_MILLIS) {
			count = 0;
			for (Class clazz : new Class[] {FlipboardWidgetSmall.class, FlipboardWidgetMedium.class}) {
				AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
				int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(context, clazz));
				for (int id : ids) {
					// Each widget gets its own explicit ACTION_APPWIDGET_UPDATE broadcast to its
					// provider class, carrying only its id.
					Intent intent = new Intent(context, clazz);
					intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id});
					intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
					context.sendBroadcast(intent);
					count++;
				}
			}
			// The number of broadcasts also becomes the saved widget count.
			saveWidgetCount(count);
		}
		// -1 indicates no refresh is occurring, 0 indicates 0 widgets will be refreshed.
		return count;
	}

	public final synchronized Section getCurrentSection() {
		if (currentSection != null) {
			List items = currentSection.getItems();
			if (items == null || items.size() == 0) {
				// Request a currentSection refresh if items were cleared
				FlipboardManager.instance.getUser().refreshSection(currentSection);
			}
		}

		int c = usedIds.size();
		// Once more than 20 ids are remembered, up to 10 of the oldest are released so their items
		// can be shown again.
		if (c > 20) {
			trimUsedIds(10);
		}

		return currentSection;
	}

	private void trimUsedIds(int maxTrimSize) {
		// Permit the oldest previously-used ids to be reused; at most half of them are released.
		if (usedIds.size() > 0) {
			// Removes max(1, min(maxTrimSize, size/2)) entries from the front: with 25 ids and
			// maxTrimSize 10 that is 10, with 3 ids it is 1. Clearing the subList view removes
			// them from usedIds itself.
			List removedItems = usedIds.subList(0, Math.max(1, Math.min(maxTrimSize, usedIds.size() / 2)));
			for (Object removedItem : removedItems) {
				usedIdSet.remove(removedItem);
			}
			removedItems.clear();
			saveUsedIds();
		}
	}

	/**
	 * Scans the loaded items for the first unused one with a wide enough image (over 200, using
	 * the first album entry for albums) that is available, claims it for appWidgetId and returns
	 * it. It returns null after 10 passes without a match; a negative loadImageTimeout skips
	 * waiting for downloads.
	 */
	public final synchronized WidgetItem pickWidgetItem(Section section, long loadImageTimeout, int appWidgetId) {
		List items = section.getItemsLoaded();
		int itemsSize = items.size();

		// Find the first approved item with image URLs that are available already
		for (int i = 0; i < 10 && itemsSize > 0; i++) {
			for (int j = 0; j < itemsSize; j++) {
				FeedItem item = (FeedItem) items.get(j);
				if (!usedIdSet.contains(item.id)) {
					// The id joins the set as soon as it is examined, so later passes skip it even
					// if it is rejected; only an accepted id is also appended to usedIds and
					// saved.
					usedIdSet.add(item.id);
					WidgetItem widgetItem = new WidgetItem(item);
					boolean isCachedImageSource = false;
					if (widgetItem.source.ignoredCount == 0) {
						if (widgetItem.source.type.equals("album") && widgetItem.source.albumItems != null
							&& widgetItem.source.albumItems.size() > 0
							&& widgetItem.source.albumItems.get(0).width > 200) {
							if (widgetItem.imageUrl != null) {
								isCachedImageSource = WidgetItem.isCached(widgetItem.imageUrl);
							}
						}
						else if (widgetItem.source.width > 200 && widgetItem.imageUrl != null
							&& widgetItem.source.ignoredCount == 0) {
							isCachedImageSource = WidgetItem.isCached(widgetItem.imageUrl);
						}
					}

					if (isCachedImageSource && (loadImageTimeout < 0 || widgetItem.waitForImages(loadImageTimeout))) {
						usedIds.add(item.id);
						saveUsedIds();
						widgetItems.put(appWidgetId, widgetItem);
						return widgetItem;
					}
				}
			}
			// After a full pass with no match, up to 5 old ids are released before scanning again.
			trimUsedIds(5);
		}

		return null;
	}

	private void loadUsedIds() {
		// A parse failure is logged instead of thrown, so construction continues.
		try {
			String encodedItems = prefs.getString("used_ids", null);
			if (encodedItems != null) {
				LayoutParser parser = new LayoutParser(encodedItems);
				List parsedIds = parser.readList();
				for (Object parsedId : parsedIds) {
					usedIds.add(parsedId);
					usedIdSet.add(parsedId);
				}
			}
		}
		catch (Throwable t) {
			Log.main.error(t);
		}
	}

	private void saveUsedIds() {
		String encodedItems = Serializer.toJson(usedIds);
		prefs.edit().putString("used_ids", encodedItems).commit();
	}

	public final long getUpdateInterval() {
		// Stored seconds converted to milliseconds; a missing key gives 0.
		return prefs.getInt("widget_updates", 0) * 1000L;
	}

	/**
	 * Configure automatic widget refreshes.
	 */
	public final void configureWidgets() {
		boolean contains = prefs.contains("widget_updates");
		if (!contains) {
			// The first time, it opens the configuration screen instead; the new-task flag is
			// required because the context is not an Activity.
			Intent intent = new Intent(context, WidgetConfigActivity.class);
			intent.setAction("configure_widget");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
		else {
			scheduleUpdates();
		}
	}

	private void scheduleUpdates() {
		scheduleAlarm(getUpdateInterval(), true);
	}

	/**
	 * Set the automatic widget refresh interval.
	 */
	public final void scheduleAlarm(long millis, boolean clear) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, AlarmReceiver.class);
		intent.setAction("widget_alarm_update");
		// The same action and request code 0 yield the same PendingIntent each time, so a new
		// schedule replaces the old alarm and cancel finds it.
		PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
		if (millis > 0) {
			// ELAPSED_REALTIME does not wake the device; the first alarm fires one interval from
			// now.
			alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME,
					SystemClock.elapsedRealtime() + millis, millis, sender);
		}
		else {
			// Unregister
			alarmManager.cancel(sender);
		}
		// With clear set, the interval is saved in seconds. 0 is stored as 0, which cancels the
		// alarm but still counts as configured; a negative value removes the key, so
		// configureWidgets prompts again.
		if (clear) {
			if (millis >= 0) {
				prefs.edit().putInt("widget_updates", (int) (millis / 1000)).commit();
			}
			else {
				prefs.edit().remove("widget_updates").commit();
			}
		}
	}

	@Override
	public final void onEvent(Object observable, Object arg1, Object arg2) {
		Section section = (Section) observable;
		SectionEvent event = (SectionEvent) arg1;
		if (section == currentSection && event == SectionEvent.EXCEPTION) {
			// Skip the refresh at the end of this update
			exceptionSeen = true;
		}
		if (section == currentSection && event == SectionEvent.END_UPDATE) {
			if (exceptionSeen) {
				exceptionSeen = false;
			}
			else if (section.hasItems()) {
				// No exceptions and we have items, notify App Widgets of the change
				updateWidgets(false);
			}
		}
	}

	/**
	 * Skips the alarm when widgets exist and user data was refreshed within six hours. Otherwise
	 * it runs a throttled update and cancels the alarm, leaving the stored interval unchanged, if
	 * no widget was found.
	 */
	public static class AlarmReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent)
		{
			FlipboardWidgetManager manager = FlipboardWidgetManager.getInstance();
			int count = manager.getWidgetCount();
			boolean recentlyUpdated = count > 0 && FlipboardManager.instance.getUser().wasUpdatedWithin(TimeUnit.HOURS.toMillis(6L));
			if (recentlyUpdated)
			{
				// Data was refreshed recently; skip this alarm
			}
			else
			if (manager.updateWidgets(false) == 0)
				manager.scheduleAlarm(-1L, false);
		}
	}

}
