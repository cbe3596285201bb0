/*
 * Timer task for the phone swipe hint: each run, on the timer's thread, submits a usage event and
 * shows a warning toast, so the view's context must be a FlipboardActivity.
 */
package flipboard.gui.firstrun;

import flipboard.activities.FlipboardActivity;
import flipboard.app.R;
import flipboard.gui.MessageToast;
import flipboard.io.UsageEvent;

import java.util.TimerTask;

final class HintSwipeTask extends TimerTask {
	final FirstRunFlipView page;

	HintSwipeTask(FirstRunFlipView page) {
		this.page = page;
	}

	@Override
	public final void run() {
		UsageEvent.submit("FirstRun Hint Swipe", null);
		MessageToast.showWarning((FlipboardActivity) page.getContext(), page.getResources().getString(R.string.msg_firstrun_hint_swipe));
	}
}
