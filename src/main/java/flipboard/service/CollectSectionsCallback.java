package flipboard.service;

import java.util.List;

import flipboard.util.ActivityCallback;

/**
 * Adds each section it is called with to a list.
 */
final class CollectSectionsCallback implements ActivityCallback {
    final UserSession session;
    final List<Section> sections;

    CollectSectionsCallback(UserSession session, List<Section> sections) {
        this.session = session;
        this.sections = sections;
    }

    @Override
    public final void call(Object section) {
        sections.add((Section) section);
    }
}
