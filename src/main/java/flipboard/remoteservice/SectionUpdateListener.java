/*
 * Observes one section for a single client request. On the first END_UPDATE, EXCEPTION or RELOGIN
 * event, it stops observing and posts a SectionUpdateReply to the main thread, where sendResult
 * must run.
 */
package flipboard.remoteservice;

import android.os.Messenger;

import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.SectionEvent;
import flipboard.util.Observer;

final class SectionUpdateListener implements Observer {
	final IncomingHandler handler;
	final Messenger replyTo;
	final String sectionType;

    SectionUpdateListener(IncomingHandler handler, Messenger replyTo, String sectionType) {
        this.handler = handler;
        this.replyTo = replyTo;
        this.sectionType = sectionType;
    }

	@Override
	public final void onEvent(Object observable, Object obj, Object arg) {
		final Section section = (Section) observable;
		final SectionEvent state = (SectionEvent) obj;
		if (state == SectionEvent.END_UPDATE || state == SectionEvent.EXCEPTION || state == SectionEvent.RELOGIN) {
			// Removing itself first means later events from this section cannot trigger a second
			// reply.
			section.removeObserver(this);
			FlipboardManager.instance.runOnMainThread(new SectionUpdateReply(this, state, section));
		}
	}
}
