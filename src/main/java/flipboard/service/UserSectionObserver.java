package flipboard.service;

import flipboard.util.Observer;

/**
 * Observes every section of a user session: a finished update saves the section if it changed,
 * and a section asking for a new login prompts for its service.
 */
final class UserSectionObserver implements Observer {
    final UserSession session;

    UserSectionObserver(UserSession session) {
        this.session = session;
    }

    @Override
    public final void onEvent(Object source, Object event, Object data) {
        Section section = (Section) source;
        if (event == SectionEvent.END_UPDATE) {
            section.saveIfDirty();
        } else if (event == SectionEvent.RELOGIN) {
            FlipboardManager.instance.postToMain(new ReloginPromptTask(section.getService()));
        }
    }
}
