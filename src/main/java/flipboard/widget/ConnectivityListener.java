/*
 * Watches connectivity changes and, once the device reports a connection while the manager has a
 * refresh pending, clears that flag and forces an update of every widget.
 */
package flipboard.widget;

import flipboard.io.Connectivity;
import flipboard.util.Observer;

final class ConnectivityListener implements Observer {
	final FlipboardWidgetManager manager;

	ConnectivityListener(FlipboardWidgetManager widgetManager) {
		this.manager = widgetManager;
	}

	@Override
	public final void onEvent(Object observable, Object arg1, Object arg2) {
		Connectivity obj = (Connectivity) observable;
		if (obj.isConnected()) {
			if (manager.refreshPending) {
				manager.refreshPending = false;
				manager.updateWidgets(true);
			}
		}
	}

}
