package flipboard.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import flipboard.activities.WidgetConfigActivity;
import flipboard.app.AppIds;
import flipboard.app.AppRunner;
import flipboard.app.ServerApplication;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;

/**
 * After a first run, a small widget is placed and configured (hourly refresh alarm), and the system
 * sends it the widget update broadcast; the provider's update service shows the title of one of the user's cover
 * stories (fetched from the server) in the widget's RemoteViews, and its refresh button steps on to
 * a picture, shown with its words, and on to the next story at each tap after that.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServerApplication.class)
public class WidgetUpdateTest {
    static final int WIDGET_ID = 7;
    ServiceController<FlipboardWidget.UpdateService> updateService;
    int startId;

    @Test
    public void updateBroadcastShowsACoverStoryTitle() throws Exception {
        // the reader has used the app, then places the widget on the home screen
        AppRunner.launchToContents();
        Application app = RuntimeEnvironment.getApplication();
        AppWidgetManager widgets = AppWidgetManager.getInstance(app);
        shadowOf(widgets).setAllowedToBindAppWidgets(true);
        ComponentName provider = new ComponentName(app, FlipboardWidgetSmall.class);
        widgets.bindAppWidgetIdIfAllowed(WIDGET_ID, provider, new Bundle());
        // the launcher opens the widget's configuration and the user picks hourly refreshes
        WidgetConfigActivity config = Robolectric.buildActivity(WidgetConfigActivity.class,
                new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setClass(app, WidgetConfigActivity.class)
                        .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, WIDGET_ID)).setup().get();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        assertEquals(Activity.RESULT_OK, shadowOf(config).getResultCode());
        assertEquals(WIDGET_ID, shadowOf(config).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(3600000, alarm.getIntervalMs());
        assertEquals(FlipboardWidgetManager.AlarmReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(provider)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {WIDGET_ID}));
        assertTrue(AppRunner.runUntil(30000, () -> {
            runStartedUpdateServices(app);
            CharSequence title = shownTitle(widgets);
            return title != null && title.length() > 0;
        }));

        // the widget's refresh button steps on to the next story, a picture: each shows its words
        List<String> coverTitles = new ArrayList<>();
        List<String> pictureTitles = new ArrayList<>();
        for (FeedItem item : (List<FeedItem>) FlipboardManager.instance.getUser().getCoverStories().getItemsLoaded()) {
            coverTitles.add(item.getTitleText());
            if ("image".equals(item.type)) {
                pictureTitles.add(item.getTitleText());
            }
        }
        String first = shownTitle(widgets).toString();
        assertTrue(first + " in " + coverTitles, coverTitles.contains(first));
        // tapped again and again, it steps on each time, its refresh button back
        for (int tap = 1; tap <= 3; tap++) {
            String before = shownTitle(widgets).toString();
            shadowOf(widgets).getViewFor(WIDGET_ID).findViewById(AppIds.refreshButton).performClick();
            assertTrue(AppRunner.runUntil(30000, () -> {
                runStartedUpdateServices(app);
                CharSequence title = shownTitle(widgets);
                return title != null && title.length() > 0 && !title.toString().equals(before)
                        && shadowOf(widgets).getViewFor(WIDGET_ID).findViewById(AppIds.refreshButton).getVisibility() == View.VISIBLE;
            }));
            assertTrue(shownTitle(widgets) + " in " + coverTitles, coverTitles.contains(shownTitle(widgets).toString()));
            if (tap == 1) {
                assertTrue(shownTitle(widgets) + " in " + pictureTitles, pictureTitles.contains(shownTitle(widgets).toString()));
            }
        }
    }

    static CharSequence shownTitle(AppWidgetManager widgets) {
        View view = shadowOf(widgets).getViewFor(WIDGET_ID);
        TextView title = view == null ? null : (TextView) view.findViewById(AppIds.title);
        return title == null ? null : title.getText();
    }

    /**
     * The system's part: each start request of the update service reaches the service. (Robolectric
     * also hands the small widget's explicit broadcast to the medium provider; those starts are
     * dropped, as no medium widget is placed.)
     */
    void runStartedUpdateServices(Application app) {
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (FlipboardWidget.UpdateService.class.getName().equals(started.getComponent().getClassName())
                    && FlipboardWidgetSmall.class.getName().equals(started.getStringExtra("widget"))) {
                if (updateService == null) {
                    updateService = Robolectric.buildService(FlipboardWidget.UpdateService.class, started).create();
                }
                updateService.withIntent(started).startCommand(0, ++startId);
            }
        }
    }
}
