package flipboard.service;

import java.util.List;

import flipboard.activities.FlipboardActivity;

/**
 * Adds the given sections to the user's table of contents; sections already there are left as
 * they are.
 */
public final class SectionActionTask {
    final FlipboardActivity activity;
    final List<Section> sections;

    public SectionActionTask(FlipboardActivity activity, List<Section> sections) {
        this.activity = activity;
        this.sections = sections;
    }

    public final void start() {
        UserSession user = FlipboardManager.instance.getUser();
        for (Section section : sections) {
            if (!user.containsSection(section)) {
                user.addSection(section, false);
            }
        }
    }
}
