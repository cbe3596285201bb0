/*
 * Receives user-session events, takes the session from the first argument and hands it to
 * SectionUpdateRunnable on the main thread, where the page's account header is refreshed; the
 * other two arguments are ignored.
 */
package flipboard.gui.toc;

import flipboard.service.FlipboardManager;
import flipboard.service.UserSession;
import flipboard.util.Observer;

final class SectionUpdateListener implements Observer {
    final TOCPage page;

    SectionUpdateListener(final TOCPage tocPage) {
        page = tocPage;
    }

    @Override
    public final void onEvent(final Object obj, final Object obj1, Object obj2) {
        UserSession session = (UserSession)obj;
        FlipboardManager.instance.runOnMainThread(new SectionUpdateRunnable(this, session));
    }
}
