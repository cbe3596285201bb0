/*
 * Reacts to a RESET_SECTIONS manager event. It moves the manager's observer to the user's current
 * cover-stories section, clears the used-id history, forces a widget update, and then reschedules
 * or cancels the alarm depending on whether any widget was updated.
 */
package flipboard.widget;

import flipboard.service.FlipboardManager;
import flipboard.service.ManagerEvent;
import flipboard.util.Observer;

final class SectionChangeListener implements Observer {
	final FlipboardWidgetManager manager;

	SectionChangeListener(FlipboardWidgetManager widgetManager) {
		this.manager = widgetManager;
	}

	@Override
	public final void onEvent(Object observable, Object arg1, Object arg2) {
		ManagerEvent event = (ManagerEvent) arg1;
		// On RESET_SECTIONS: update widgets and reset the item/used counter
		if (event == ManagerEvent.RESET_SECTIONS) {
			// Relink the current section
			manager.currentSection.removeObserver(manager);
			manager.currentSection = FlipboardManager.instance.getUser().getCoverStories();
			manager.currentSection.addObserver(manager);

			manager.reset();
			int count = manager.updateWidgets(true);
			if (count > 0) {
				long updateInterval = manager.getUpdateInterval();
				if (updateInterval < 0) {
					// Fall back to a four hour interval
					updateInterval = 14400000L;
				}
				// The alarm repeats at the stored interval only when the user may update;
				// otherwise -1 cancels it. clear is false, so the stored interval is kept.
				long nextAlarmMillis = FlipboardWidgetManager.canUpdate() ? updateInterval : -1;
				manager.scheduleAlarm(nextAlarmMillis, false);
			}
			else {
				manager.scheduleAlarm(-1, false);
			}
		}
	}

}
