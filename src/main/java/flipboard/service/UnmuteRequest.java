/*
 * Sync request that drops a mute rule for a section from the current user state.
 */
package flipboard.service;

import flipboard.model.MuteFilter;

/**
 * Removes a mute rule from the user state.
 */
final class UnmuteRequest implements SyncRequest {
    final UserSession session;
    final MuteFilter rule;
    final String sectionId;

    UnmuteRequest(UserSession session, MuteFilter rule, String sectionId) {
        this.session = session;
        this.rule = rule;
        this.sectionId = sectionId;
    }

    @Override
    public final boolean apply() {
        // Without a loaded state nothing changes, and nothing needs to be uploaded.
        if (session.currentState == null) {
            return false;
        }
        return session.currentState.removeMute(rule, sectionId);
    }
}
