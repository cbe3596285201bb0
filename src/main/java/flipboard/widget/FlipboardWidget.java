/*
 * Drives Flipboard home-screen widgets, which are subclasses of this provider that supply their
 * layouts and theme. Provider callbacks turn each widget update into a start request for
 * UpdateService, carrying the widget id, the concrete provider class name and refresh flags. The
 * service recreates the provider by reflection and posts a WidgetUpdateTask to the UI thread. That
 * task path ends in updateWidget, which picks an item from the manager's current section, fills
 * RemoteViews with text and images, and pushes them to AppWidgetManager. Shared timing and retry
 * state (nextAllowedTime, lastUpdateTime, refreshPending) lives on the FlipboardWidgetManager
 * singleton.
 */
package flipboard.widget;

import android.annotation.TargetApi;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.RemoteViews;

import flipboard.activities.TOCActivity;
import flipboard.app.AppIds;
import flipboard.app.DrawableRes;
import flipboard.app.StringIds;
import flipboard.io.Connectivity;
import flipboard.io.ImageError;
import flipboard.io.UsageEvent;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.util.AndroidUtil;
import flipboard.util.DateFormatter;
import flipboard.util.Log;
import flipboard.util.Strings;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class FlipboardWidget extends AppWidgetProvider {
    static Log log = Log.getLog("widget");
    /**
     * SimpleDateFormat is not thread-safe, so formatTime synchronizes on each instance before
     * formatting with this shared formatter or timeFormat.
     */
    private static final SimpleDateFormat dayTimeFormat = new SimpleDateFormat("EEE hh:mm a");
    private static final SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a");
    /**
     * Per-instance flag. onReceive sets it from a refresh-button broadcast before super.onReceive
     * dispatches to onUpdate on the same object, and onUpdate reads it from there.
     */
    boolean refresh = false;

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        // The widget count is recomputed whenever the first widget is added, and again after
        // deletions in onDeleted.
        FlipboardWidgetManager.getInstance().countWidgets();
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        FlipboardWidgetManager widgetManager = FlipboardWidgetManager.getInstance();
        // Without an explicit refresh, a refresh is still forced once nextAllowedTime is more than
        // 43200000 ms (twelve hours) in the past. An explicit refresh instead stamps
        // lastUpdateTime with the current time.
        if (!this.refresh) {
            this.refresh = widgetManager.nextAllowedTime < System.currentTimeMillis() - 43200000;
        } else {
            widgetManager.lastUpdateTime = System.currentTimeMillis();
        }
        for (int i = 0; i < appWidgetIds.length; i++) {
            int appWidgetId = appWidgetIds[i];
            // One service start per widget id. The provider class name travels with it so the
            // service can rebuild the right subclass; the same refresh value goes to every id in
            // this batch.
            Intent intent = new Intent(context, UpdateService.class);
            intent.putExtra("id", appWidgetId);
            intent.putExtra("widget", getClass().getName());
            intent.putExtra("refresh", this.refresh);
            context.startService(intent);
        }
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);

        Intent intent = new Intent(context, UpdateService.class);
        intent.putExtra("id", appWidgetId);
        intent.putExtra("widget", getClass().getName());
        // A resize or options change re-renders with the item already shown instead of picking a
        // new one.
        intent.putExtra("keepCurrentItem", true);
        context.startService(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Refresh-button broadcasts carry the standard update action with a timestamp appended.
        // Matching by prefix catches them, while the options-changed action, which shares the
        // prefix, is excluded. The action is then reset so super.onReceive recognises it and calls
        // onUpdate.
        if (action.equals("android.appwidget.action.APPWIDGET_UPDATE_OPTIONS") == false && action.startsWith("android.appwidget.action.APPWIDGET_UPDATE")) {
            intent.setAction("android.appwidget.action.APPWIDGET_UPDATE");
            // The refresh extra is put as the string "true" by the refresh button intent below, so
            // it is read as a string rather than a boolean.
            this.refresh = "true".equals(intent.getStringExtra("refresh"));
            if (this.refresh) {
                UsageEvent.logEvent("widget refresh");
                FlipboardWidgetManager.getInstance().configureWidgets();
            }
        }
        super.onReceive(context, intent);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);
        // Recount after removal so the manager's widget count matches the remaining widgets.
        FlipboardWidgetManager.getInstance().countWidgets();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    final void updateWidget(Context context, AppWidgetManager appWidgetManager, FlipboardWidgetManager manager, int appWidgetId, boolean showNext, boolean keepCurrentItem) {
        RemoteViews views = null;
        WidgetItem wi = null;

        UsageEvent event = new UsageEvent("appwidget");
        event.set("action", "update");

        try {

            // Early return still goes through the finally below, so the usage event is submitted
            // on every path.
            if (!FlipboardWidgetManager.canUpdate()) {
                appWidgetManager.updateAppWidget(appWidgetId, buildFallbackViews(context, appWidgetManager, appWidgetId));
                manager.lastUpdateTime = 0;
                return;
            }

            Section s = manager.getCurrentSection();
            if (s == null || s.hasItems() == false) {
                appWidgetManager.updateAppWidget(appWidgetId, buildFallbackViews(context, appWidgetManager, appWidgetId));
                manager.lastUpdateTime = 0;
                // An empty or missing section while offline marks a refresh as pending; when
                // online the flag is cleared.
                manager.refreshPending = !Connectivity.instance.isConnected();
            } else {

                wi = manager.getWidgetItem(appWidgetId);
                if (wi == null || keepCurrentItem == false) {
                    // A new item is picked when none is assigned yet or the caller did not ask to
                    // keep it; -1 is passed when advancing to the next item, 60000 otherwise.
                    wi = manager.pickWidgetItem(s, showNext ? -1l : 60 * 1000l, appWidgetId);
                }

                if (wi != null) {
                    // set basic view
                    try {
                        views = buildContentViews(context, appWidgetManager, appWidgetId);
                    } catch (RuntimeException e) {
                        Log.main.error(e);
                        // A layout build failure is logged and wi is cleared, so the wi == null
                        // check further down shows the fallback views instead.
                        wi = null;
                        views = null;
                    }

                    if (views != null) {
                        // On Honeycomb and later the refresh button is swapped for a progress
                        // indicator with a partial update while images load. The swap is undone
                        // before the final full update.
                        if (showNext && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            views.setViewVisibility(AppIds.refreshButton, View.INVISIBLE);
                            views.setViewVisibility(AppIds.refreshProgress, View.VISIBLE);
                            appWidgetManager.partiallyUpdateAppWidget(appWidgetId, views);
                        }
                        if (showNext) {
                            FlipboardManager.instance.getUser().delayUpdate(10 * 60 * 1000l);
                            manager.nextAllowedTime = System.currentTimeMillis();
                        }

                        event.setItem(wi.source);
                        // Image wait is 90 s after a user-requested next item and 30 s otherwise.
                        long waitTime = showNext ? 90 * 1000l : 30 * 1000l;
                        FeedItem item = wi.source;
                        FeedItem nestedItem = wi.nestedItem;

                        // wait at most waitTime for the images to load
                        wi.waitForImages(waitTime);

                        ImageError image = WidgetItem.loadImage(wi.imageUrl);
                        ImageError fallback = WidgetItem.loadImage(wi.fallbackUrl);

                        try {
                            if (item != null) {
                                views.setTextViewText(AppIds.title, item.getTitleText() != null ? item.getTitleText() : "");

                                boolean largeWidget = isLargeWidget(appWidgetManager, appWidgetId);

                                if (largeWidget) {
                                    int id = AppIds.authorsTitle;
                                    List<String> authors = new ArrayList<String>();
                                    // Called for its effect before iterating; its return value is
                                    // not used.
                                    s.getItemsLoaded();
                                    for (FeedItem feedItem : s.getItems()) {
                                        FeedItem root = feedItem.getRootItem();
                                        if (root.authorDisplayName != null) {
                                            authors.add(root.authorDisplayName.toUpperCase());
                                        }
                                        // Up to five uppercase author names are collected from the
                                        // section's root items; items with no display name are
                                        // skipped.
                                        if (authors.size() == 5) {
                                            break;
                                        }
                                    }
                                    StringBuilder authorsTitle = new StringBuilder();
                                    // At most four names are shown, one per line. A fifth
                                    // collected name only triggers the extra "and more" line, and
                                    // that name itself is never shown.
                                    for (int i = 0; i < Math.min(4, authors.size()); i++) {
                                        if (i > 0) {
                                            authorsTitle.append('\n');
                                        }
                                        authorsTitle.append(authors.get(i));
                                    }
                                    if (authors.size() > 4) {
                                        authorsTitle.append('\n');
                                        authorsTitle.append(context.getResources().getString(StringIds.andMore));
                                    }
                                    views.setTextViewText(id, authorsTitle.toString());
                                }
                                if (image != null) {
                                    PointF imageFocus = null;
                                    String hints = item.imageHints;
                                    if (hints != null) {
                                        // Parses a hint such as "focus-120-80,other": x is the
                                        // text between "focus-" and the next '-', "120", and y
                                        // runs to the next ',' or the end of the string, "80".
                                        // Both are then divided by the item's width and height to
                                        // give fractions of the image.
                                        int i1 = hints.indexOf("focus-");
                                        if (i1 >= 0 && hints.indexOf('-', i1 + 6) >= 0) {
                                            int i2 = hints.indexOf('-', i1 + 6);
                                            int i2b = hints.indexOf(',', i2 + 1);
                                            float x = Integer.valueOf(hints.substring(i1 + 6, i2)).intValue();
                                            float y = Integer.valueOf(hints.substring(i2 + 1, i2b < 0 ? hints.length() : i2b)).intValue();
                                            imageFocus = new PointF(x / item.width, y / item.height);
                                        }
                                    }

                                    if (imageFocus != null) {
                                        // Images larger than 400 px on the short side are cropped
                                        // to a square around the focus point, clamped to stay
                                        // inside the image. Example: an 800x500 image with focus x
                                        // 0.75 gives offset min(600-250, 300) = 300, so the crop
                                        // is (300,0)-(800,500).
                                        if (image.getWidth() > image.getHeight() && image.getHeight() > 400) {
                                            float w = image.getWidth();
                                            int offset = Math.max(0, Math.min((int) (imageFocus.x * w - image.getHeight() / 2), image.getWidth() - image.getHeight()));
                                            image = image.crop(new Rect(offset, 0, image.getHeight() + offset, image.getHeight()), 1.0f);
                                        } else if (image.getWidth() < image.getHeight() && image.getWidth() > 400) {
                                            float w = image.getHeight();
                                            int offset = Math.max(0, Math.min((int) (imageFocus.y * w - image.getWidth() / 2), image.getHeight() - image.getWidth()));
                                            image = image.crop(new Rect(0, offset, image.getWidth(), image.getWidth() + offset), 1.0f);
                                        }
                                    }

                                    Bitmap bitmap = image.peekBitmap();
                                    // Bytes per pixel come from the bitmap's config; 4 is assumed
                                    // when no bitmap is loaded yet.
                                    int numBytes = bitmap != null ? AndroidUtil.bytesPerPixel(bitmap.getConfig()) : 4;

                                    // scale down so the bitmap stays under maxBytes
                                    int maxBytes = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? 2000000 : 400000;
                                    // Both sides are divided by the square root of the size ratio
                                    // so the byte count drops to about maxBytes while keeping the
                                    // aspect ratio. Example: 2000x1500 at 4 bytes is 12,000,000;
                                    // ratio sqrt(6) is about 2.449, giving 816x612, which is
                                    // 1,997,568 bytes.
                                    if (image.getWidth() * image.getHeight() * numBytes > maxBytes) {
                                        double ratio = Math.sqrt(image.getWidth() * image.getHeight() * numBytes) / Math.sqrt(maxBytes);
                                        int w = (int) (image.getWidth() / ratio);
                                        int h = (int) (image.getHeight() / ratio);
                                        bitmap = image.getScaledBitmap(w, h, true);
                                    } else {
                                        bitmap = image.getBitmap();
                                    }
                                    if (bitmap != null) {
                                        views.setImageViewBitmap(AppIds.image, bitmap);

                                        float imageRatio = image.getAspectRatio();
                                        // Aspect ratios above 0.7 get the wide gradient, others
                                        // the narrow one. Debug builds use one set of drawables
                                        // and other builds the Alt set, each split by dark theme
                                        // and large widget.
                                        if (imageRatio > .7f) {
                                            int gradient = FlipboardManager.isDebug ? (isDarkTheme() ? DrawableRes.darkGradientWide : ((largeWidget ? DrawableRes.largeGradientWide : DrawableRes.gradientWide)))
                                                    : (isDarkTheme() ? DrawableRes.darkGradientWideAlt : (largeWidget ? DrawableRes.largeGradientWideAlt : DrawableRes.gradientWideAlt));
                                            views.setImageViewResource(AppIds.gradient, gradient);
                                        } else {
                                            int gradient = FlipboardManager.isDebug ? (isDarkTheme() ? DrawableRes.darkGradientNarrow : ((largeWidget ? DrawableRes.largeGradientNarrow : DrawableRes.gradientNarrow)))
                                                    : (isDarkTheme() ? DrawableRes.darkGradientNarrowAlt : (largeWidget ? DrawableRes.largeGradientNarrowAlt : DrawableRes.gradientNarrowAlt));
                                            views.setImageViewResource(AppIds.gradient, gradient);
                                        }
                                    } else {
                                        // An image that produced no bitmap falls back to the
                                        // placeholder image. lastUpdateTime is reset as in the
                                        // other incomplete renders.
                                        int gradient = isDarkTheme() ? DrawableRes.darkGradientWide : ((largeWidget ? DrawableRes.largeGradientWide : DrawableRes.gradientWide));
                                        views.setImageViewResource(AppIds.gradient, gradient);
                                        views.setImageViewResource(AppIds.image, DrawableRes.placeholderImage);
                                        manager.lastUpdateTime = 0;
                                    }
                                } else {
                                    int gradient = isDarkTheme() ? DrawableRes.darkGradientNarrow : ((largeWidget ? DrawableRes.largeGradientNarrow : DrawableRes.gradientNarrow));
                                    views.setImageViewResource(AppIds.gradient, gradient);
                                    views.setImageViewResource(AppIds.image, DrawableRes.placeholderImage);
                                    manager.lastUpdateTime = 0;
                                }

                                // author icon, at most 64x64
                                if (fallback != null) {
                                    Bitmap bitmap = null;
                                    // The author icon is scaled so its longer side is 64 px when
                                    // its area exceeds 64x64. Example: 200x100 gives ratio 3.125
                                    // and a 64x32 bitmap.
                                    if (fallback.getWidth() * fallback.getHeight() > 64 * 64) {
                                        float ratio = Math.max(fallback.getWidth(), fallback.getHeight()) / 64.0f;
                                        int w = (int) (fallback.getWidth() / ratio);
                                        int h = (int) (fallback.getHeight() / ratio);
                                        bitmap = fallback.getScaledBitmap(w, h, true);
                                    } else {
                                        bitmap = fallback.getBitmap();
                                    }
                                    if (bitmap != null) {
                                        views.setImageViewBitmap(AppIds.authorIcon, bitmap);
                                    } else {
                                        views.setImageViewResource(AppIds.authorIcon, DrawableRes.defaultAuthorIcon);
                                    }
                                } else {
                                    views.setImageViewResource(AppIds.authorIcon, DrawableRes.defaultAuthorIcon);
                                }

                                // constructing the item metadata string from different source fields
                                if (item.authorDisplayName != null) {
                                    StringBuilder b = new StringBuilder();
                                    b.append(item.authorDisplayName);
                                    if (item.sourceURL != null) {
                                        b.append(", ");
                                        String domain = DateFormatter.getDomain(item.sourceURL);
                                        b.append(domain.startsWith("www.") ? domain.substring(4) : domain);
                                    }

                                    views.setTextViewText(AppIds.subtitle, b.toString());

                                    if (nestedItem != null) {
                                        b = new StringBuilder();
                                        if (nestedItem.authorDisplayName != null) {
                                            b.append(Strings.format(context.getString(StringIds.authorFormat), nestedItem.authorDisplayName));
                                        } else if (nestedItem.authorUsername != null) {
                                            b.append(Strings.format(context.getString(StringIds.authorFormat), nestedItem.authorUsername));
                                        }
                                        if (b.length() > 0) {
                                            b.append(", ");
                                        }
                                        b.append(formatTime(nestedItem.dateCreated * 1000l));

                                        views.setTextViewText(AppIds.dateLine, b.toString());
                                    } else {
                                        views.setTextViewText(AppIds.dateLine, formatTime(item.dateCreated * 1000l));
                                    }
                                } else if (nestedItem != null) {
                                    StringBuilder b = new StringBuilder();
                                    if (nestedItem.authorDisplayName != null) {
                                        b.append(nestedItem.authorDisplayName);
                                    } else if (nestedItem.authorUsername != null) {
                                        b.append(nestedItem.authorUsername);
                                    }
                                    if (b.length() > 0) {
                                        b.append(", ");
                                    }

                                    b.append(formatTime(nestedItem.dateCreated * 1000l));

                                    views.setTextViewText(AppIds.dateLine, b.toString());

                                    // In title-only layouts, when the item title repeats the
                                    // nested text, the title view is cleared and the text appears
                                    // once as the subtitle.
                                    if (item.title != null && item.title.equals(nestedItem.text) && isTitleOnly()) {
                                        views.setTextViewText(AppIds.title, "");
                                        views.setTextViewText(AppIds.subtitle, item.title);
                                    } else if (nestedItem.text != null) {
                                        views.setTextViewText(AppIds.subtitle, nestedItem.text);
                                    } else {
                                        views.setTextViewText(AppIds.subtitle, "");
                                    }
                                }
                            }
                            // clicking the widget opens the item, the refresh button updates the widget
                            Intent intent = new Intent(context, TOCActivity.class);
                            // The timestamped action makes each launch intent distinct, so
                            // PendingIntent matching does not reuse an older intent with stale
                            // extras; FLAG_CANCEL_CURRENT also drops any match.
                            intent.setAction("launch" + System.currentTimeMillis());
                            intent.putExtra("appWidgetIds", new int[]{appWidgetId});
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                            intent.putExtra("sid", s.getSectionId());
                            intent.putExtra("item", item.id);

                            views.setOnClickPendingIntent(AppIds.widgetRoot, PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT));

                            // The refresh button broadcasts back to this provider class. onReceive
                            // then strips the timestamp from the action and reads the "true"
                            // refresh extra.
                            Intent rintent = new Intent(context, getClass());
                            rintent.putExtra("appWidgetIds", new int[]{appWidgetId});
                            rintent.setAction("android.appwidget.action.APPWIDGET_UPDATE" + System.currentTimeMillis());
                            rintent.putExtra("refresh", "true");
                            views.setOnClickPendingIntent(AppIds.refreshButton, PendingIntent.getBroadcast(context, 0, rintent, PendingIntent.FLAG_UPDATE_CURRENT));
                        } finally {
                            // Scheduled 10 s later on the shared timer with both loaded images,
                            // even if filling the views throws.
                            FlipboardManager.instance.sharedTimer.schedule(new RenderTask(this, image, fallback), 10 * 1000);
                        }
                        if (showNext && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            views.setViewVisibility(AppIds.refreshButton, View.VISIBLE);
                            views.setViewVisibility(AppIds.refreshProgress, View.INVISIBLE);
                        }
                        appWidgetManager.updateAppWidget(appWidgetId, views);
                    }
                }
                // Also reached when the item pick returned null or the content layout failed to
                // build.
                if (wi == null) {
                    appWidgetManager.updateAppWidget(appWidgetId, buildFallbackViews(context, appWidgetManager, appWidgetId));
                    manager.lastUpdateTime = 0;
                    manager.refreshPending = !Connectivity.instance.isConnected();
                }
            }
        } finally {
            event.submit();
        }
    }

    abstract boolean isDarkTheme();

    abstract boolean isTitleOnly();

    abstract RemoteViews buildContentViews(Context context, AppWidgetManager appWidgetManager, int widgetId);

    /**
     * Large means the reported minimum size exceeds 380 wide and 360 high. Widget options exist
     * only from Jelly Bean, so older versions and a missing bundle always give false.
     */
    static boolean isLargeWidget(AppWidgetManager appWidgetManager, int widgetId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Bundle options = appWidgetManager.getAppWidgetOptions(widgetId);
            if (options != null) {
                int minWidth = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
                int minHeight = options.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
                return minWidth > 380 && minHeight > 360;
            }
        }
        return false;
    }

    /**
     * Timestamps on today's date, compared by day, month and year in the default time zone, show
     * only the time; other days are prefixed with the weekday.
     */
    private static String formatTime(long timestamp) {
        Date today = new Date();
        Date articleDate = new Date(timestamp);
        if (today.getDate() != articleDate.getDate() || today.getMonth() != articleDate.getMonth()
                || today.getYear() != articleDate.getYear()) {
            synchronized (dayTimeFormat) {
                return dayTimeFormat.format(articleDate);
            }
        } else {
            synchronized (timeFormat) {
                return timeFormat.format(articleDate);
            }
        }
    }

    /**
     * Placeholder layout from the subclass, with the placeholder text shown. Tapping it opens
     * TOCActivity with this widget id, using a timestamped action so the intent is distinct.
     */
    private RemoteViews buildFallbackViews(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        RemoteViews pendingUpdateRemoteViews = buildPlaceholderViews(context, appWidgetManager, appWidgetId);
        Intent intent = new Intent(context, TOCActivity.class);
        intent.setAction("launch" + System.currentTimeMillis());
        intent.putExtra("appWidgetIds", new int[]{appWidgetId});

        pendingUpdateRemoteViews.setOnClickPendingIntent(AppIds.widgetRoot, PendingIntent.getActivity(context, 0, intent, 0));
        pendingUpdateRemoteViews.setViewVisibility(AppIds.placeholderText, View.VISIBLE);

        return pendingUpdateRemoteViews;
    }

    abstract RemoteViews buildPlaceholderViews(Context context, AppWidgetManager appWidgetManager, int appWidgetId);

    /**
     * Receives one start request per widget update and hands the work to the UI thread. It is
     * restarted as a sticky service, and every failure path stops it through stopSafely.
     */
    public static class UpdateService extends Service {

        // number of start requests received
        int startCount;

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            synchronized (this) {
                // Counts every start request, including ones with a null intent, under the
                // instance lock.
                startCount++;
            }
            // A sticky restart can deliver a null intent, in which case there is nothing to update
            // and the service asks to stop.
            if (intent == null) {
                stopSafely();
            } else {
                int appWidgetId = intent.getIntExtra("id", -1);
                String widgetClass = intent.getStringExtra("widget");
                boolean refresh = intent.getBooleanExtra("refresh", false);
                boolean keepCurrentItem = intent.getBooleanExtra("keepCurrentItem", false);
                try {
                    // The widget class named in the extra must be a FlipboardWidget with a public
                    // no-argument constructor. Any failure, including a missing or null class
                    // name, is logged and stops the service.
                    FlipboardWidget widget = (FlipboardWidget) Class.forName(widgetClass).newInstance();
                    FlipboardManager.instance.postToUi(new WidgetUpdateTask(this, widget, appWidgetId, refresh, keepCurrentItem));
                } catch (Throwable t) {
                    Log.main.error(t);
                    stopSafely();
                }
            }
            return START_STICKY;
        }

        final void stopSafely() {
            // The stop is posted to the UI thread, where the update tasks also run, rather than
            // stopping the service directly here.
            FlipboardManager.instance.postToUi(new ServiceStopTask(this));
        }

        @Override
        public IBinder onBind(Intent intent) {
            // The service is start-only; binding returns no interface.
            return null;
        }
    }
}
