/*
 * Small widget provider: not title-only, dark-themed, and built from one fixed layout for the
 * placeholder and one for the content, whatever the widget's size.
 */
package flipboard.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.widget.RemoteViews;

import flipboard.app.LayoutRes;

public class FlipboardWidgetSmall extends FlipboardWidget {

	final boolean isTitleOnly() {
		return false;
	}

	final RemoteViews buildPlaceholderViews(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
		return new RemoteViews(context.getPackageName(), LayoutRes.widget_small_placeholder);
	}

	final RemoteViews buildContentViews(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
		return new RemoteViews(context.getPackageName(), LayoutRes.widget_small);
	}

	final boolean isDarkTheme() {
		return true;
	}

}
