package flipboard.widget;

final class ServiceStopTask implements Runnable {
	final FlipboardWidget.UpdateService service;

	ServiceStopTask(FlipboardWidget.UpdateService service) {
		this.service = service;
	}

	@Override
	public final void run() {
		synchronized (service) {
			// Stop the service once no starts are pending
			if (--service.startCount == 0) {
				service.stopSelf();
			}
		}
	}
}
