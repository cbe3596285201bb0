/*
 * Renders one widget through its provider on behalf of the update service, then calls stopSafely
 * in a finally block, so the service hears that the work ended even when updateWidget throws.
 */
package flipboard.widget;

import android.appwidget.AppWidgetManager;

final class WidgetUpdateTask implements Runnable {
	final FlipboardWidget.UpdateService service;
	final FlipboardWidget widget;
	final int widgetId;
	final boolean force;
	final boolean fullUpdate;

	WidgetUpdateTask(FlipboardWidget.UpdateService service,
					 FlipboardWidget widget,
					 int widgetId,
					 boolean force,
					 boolean fullUpdate) {
		this.service = service;
		this.widget = widget;
		this.widgetId = widgetId;
		this.force = force;
		this.fullUpdate = fullUpdate;
	}

	@Override
	public final void run() {
		try {
			widget.updateWidget(service, AppWidgetManager.getInstance(service), FlipboardWidgetManager.getInstance(),
					widgetId, force, fullUpdate);
		}
		finally {
			service.stopSafely();
		}
	}


}
