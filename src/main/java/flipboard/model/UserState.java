package flipboard.model;

import java.util.ArrayList;
import java.util.List;

import flipboard.json.ApiResponse;

/**
 * A user's synced state (getState/putState): a revision, the section list, the settings, the mute
 * rules and the blocked source URLs, plus the section state entry the server sends with it.
 */
public class UserState extends BaseModel implements StateResult {
    public int revision;
    public Data data = new Data();
    public UserStateEntry sectionState;

    /**
     * The part of the state that is uploaded.
     */
    public static class Data extends BaseModel {
        public boolean partial;
        public ApiResponse settings;
        public SectionList sectionList = new SectionList();
        public List<MuteFilter> mutes = new ArrayList<>();
        public List<String> blockedUrls = new ArrayList<>();
    }

    public static class SectionList extends BaseModel {
        public List<SectionData> sections = new ArrayList<>();
    }

    public UserState() {
    }

    /**
     * A state to upload next: the revision, settings, mutes and blocks of the given state (which
     * may be null) with an empty section list, to be filled with addEntry.
     */
    public UserState(UserState state) {
        if (state != null) {
            revision = state.revision;
            sectionState = state.sectionState;
            data.partial = state.data.partial;
            data.settings = state.data.settings;
            data.mutes.addAll(state.data.mutes);
            data.blockedUrls.addAll(state.data.blockedUrls);
        }
    }

    @Override
    public int getRevision() {
        return revision;
    }

    public void addEntry(SectionData section) {
        data.sectionList.sections.add(section);
    }

    /**
     * True when a mute rule for the given section, or for all sections, matches the item's author
     * and source in the filter.
     */
    public boolean isMuted(MuteFilter item, String sectionId) {
        for (MuteFilter rule : data.mutes) {
            if ((rule.sectionId == null || rule.sectionId.equals(sectionId)) && rule.matches(item)) {
                return true;
            }
        }
        return false;
    }

    public boolean isBlocked(String url) {
        return data.blockedUrls.contains(url);
    }

    /**
     * Adds a mute rule for the section (null for all sections); false when it was already there.
     */
    public boolean addMute(MuteFilter filter, String sectionId) {
        MuteFilter rule = copy(filter, sectionId);
        for (MuteFilter existing : data.mutes) {
            if (existing.sameRule(rule)) {
                return false;
            }
        }
        return data.mutes.add(rule);
    }

    /**
     * Removes the mute rule for the section; false when there was none.
     */
    public boolean removeMute(MuteFilter filter, String sectionId) {
        MuteFilter rule = copy(filter, sectionId);
        for (int i = 0; i < data.mutes.size(); i++) {
            if (data.mutes.get(i).sameRule(rule)) {
                data.mutes.remove(i);
                return true;
            }
        }
        return false;
    }

    /**
     * Blocks a source URL; false when it was already blocked.
     */
    public boolean addBlockedUrl(String url) {
        return !data.blockedUrls.contains(url) && data.blockedUrls.add(url);
    }

    private static MuteFilter copy(MuteFilter filter, String sectionId) {
        MuteFilter rule = new MuteFilter();
        rule.authorUsername = filter.authorUsername;
        rule.authorDisplayName = filter.authorDisplayName;
        rule.sourceDomain = filter.sourceDomain;
        rule.socialKey = filter.socialKey;
        rule.sectionId = sectionId;
        return rule;
    }
}
