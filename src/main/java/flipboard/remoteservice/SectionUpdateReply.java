/*
 * Runs on the main thread to answer a client once its section update has ended. END_UPDATE gives
 * success after the section is finished and saved. EXCEPTION or RELOGIN gives a failure whose
 * message is the event name.
 */
package flipboard.remoteservice;

import flipboard.service.Section;
import flipboard.service.SectionEvent;

final class SectionUpdateReply implements Runnable {
    final SectionUpdateListener listener;
    final SectionEvent state;
    final Section section;

    SectionUpdateReply(SectionUpdateListener listener, SectionEvent state, Section section) {
        this.listener = listener;
        this.state = state;
        this.section = section;
    }

    @Override
    public final void run() {
        // A client that unregistered in the meantime gets no reply.
        if (listener.handler.service.replyMessengers.contains(listener.replyTo)) {
            if (state == SectionEvent.END_UPDATE) {
                // The table of contents is marked dirty so that saveIfDirty writes the section
                // before success is reported.
                section.finishUpdate();
                section.setDirtyToc(true);
                section.saveIfDirty();
                listener.handler.service.sendResult(listener.sectionType, true, listener.replyTo, null);
            } else if (state == SectionEvent.EXCEPTION || state == SectionEvent.RELOGIN) {
                listener.handler.service.sendResult(listener.sectionType, false, listener.replyTo, state.toString());
            }
        }
    }
}
