package flipboard.service;

import flipboard.model.MuteFilter;

/**
 * Adds a mute rule to the user state, for one section or (null id) for all.
 */
final class MuteRequest implements SyncRequest {
    final UserSession session;
    final MuteFilter rule;
    final String sectionId;

    MuteRequest(UserSession session, MuteFilter rule, String sectionId) {
        this.session = session;
        this.rule = rule;
        this.sectionId = sectionId;
    }

    @Override
    public final boolean apply() {
        if (session.currentState == null) {
            return false;
        }
        session.currentState.addMute(rule, sectionId);
        return true;
    }
}
