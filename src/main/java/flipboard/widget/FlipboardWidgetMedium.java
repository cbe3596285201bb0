/*
 * Medium widget provider: title-only and light-themed. It chooses the large or regular medium
 * layout for both placeholder and content views, based on the size that isLargeWidget reports for
 * the given widget id.
 */
package flipboard.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.widget.RemoteViews;

import flipboard.app.LayoutRes;

public class FlipboardWidgetMedium extends FlipboardWidget {

	final boolean isTitleOnly() {
		return true;
	}

	final RemoteViews buildPlaceholderViews(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
		RemoteViews views;
		// The size test is made per widget id, so two medium widgets of different sizes can get
		// different layouts.
		if (isLargeWidget(appWidgetManager, appWidgetId)) {
			views = new RemoteViews(context.getPackageName(), LayoutRes.widget_medium_large_placeholder);
		}
		else {
			views = new RemoteViews(context.getPackageName(), LayoutRes.widget_medium_placeholder);
		}
		return views;
	}

	final RemoteViews buildContentViews(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
		RemoteViews views = null;
		if (isLargeWidget(appWidgetManager, appWidgetId)) {
			views = new RemoteViews(context.getPackageName(), LayoutRes.widget_medium_large);
		}
		else {
			views = new RemoteViews(context.getPackageName(), LayoutRes.widget_medium);
		}
		return views;
	}

	final boolean isDarkTheme() {
		return false;
	}

}
