package flipboard.model;

import java.util.Objects;

/**
 * A mute rule: the author and/or source to hide, in one section (sectionId) or everywhere (null).
 */
public class MuteFilter extends BaseModel {
    public String authorUsername;
    public String authorDisplayName;
    public String sourceDomain;
    public String socialKey;
    public String sectionId;

    /**
     * True when every part this rule sets is the same in the other; a rule that sets no author
     * or source matches nothing.
     */
    public boolean matches(MuteFilter other) {
        if (authorUsername == null && authorDisplayName == null && sourceDomain == null) {
            return false;
        }
        return (authorUsername == null || authorUsername.equals(other.authorUsername))
                && (authorDisplayName == null || authorDisplayName.equals(other.authorDisplayName))
                && (sourceDomain == null || sourceDomain.equals(other.sourceDomain))
                && (socialKey == null || socialKey.equals(other.socialKey));
    }

    /**
     * The same rule in the same section.
     */
    public boolean sameRule(MuteFilter other) {
        return Objects.equals(authorUsername, other.authorUsername)
                && Objects.equals(authorDisplayName, other.authorDisplayName)
                && Objects.equals(sourceDomain, other.sourceDomain)
                && Objects.equals(socialKey, other.socialKey)
                && Objects.equals(sectionId, other.sectionId);
    }
}
