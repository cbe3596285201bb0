package flipboard.service;

import java.util.List;

import flipboard.activities.FlipboardActivity;

/**
 * Signs out: the service accounts behind the given sections are removed, the user becomes the
 * anonymous one and the app starts over with the first run.
 */
public final class SignOutTask {
    final FlipboardActivity activity;
    final List<Section> sections;

    public SignOutTask(FlipboardActivity activity, List<Section> sections) {
        this.activity = activity;
        this.sections = sections;
    }

    public final void start() {
        FlipboardManager manager = FlipboardManager.instance;
        UserSession user = manager.getUser();
        for (Section section : sections) {
            if (section.isPrivate() && user.findAccount(section.getService()) != null) {
                manager.removeAccountsFor(section.getService());
            }
        }
        manager.resetDefaultSection();
        manager.startFirstRun(activity);
    }
}
