package flipboard.remoteservice;

import flipboard.service.Section;
import flipboard.service.UpdateType;

final class SectionUpdateReply implements Runnable {
    final SectionUpdateListener listener;
    final UpdateType state;
    final Section section;

    SectionUpdateReply(SectionUpdateListener listener, UpdateType state, Section section) {
        this.listener = listener;
        this.state = state;
        this.section = section;
    }

    @Override
    public final void run() {
        if (listener.handler.service.replyMessengers.contains(listener.replyTo)) {
            if (state == UpdateType.END_UPDATE) {
                section.finishUpdate();
                section.setDirtyToc(true);
                section.saveIfDirty();
                listener.handler.service.sendResult(listener.sectionType, true, listener.replyTo, null);
            } else if (state == UpdateType.EXCEPTION || state == UpdateType.RELOGIN) {
                listener.handler.service.sendResult(listener.sectionType, false, listener.replyTo, state.toString());
            }
        }
    }
}
