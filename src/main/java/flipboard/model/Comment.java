package flipboard.model;

import java.util.List;

import flipboard.service.Account;

/**
 * One comment, like or share (type) on an item. dateCreated is in seconds.
 */
public class Comment extends BaseModel {
    public String type;
    public String text;
    public String service;
    public String serviceId;
    public long dateCreated;
    public String authorDisplayName;
    public String authorUsername;
    public String authorImageUrl;
    public String provider;
    public List<Metadata> sectionLinks;

    /**
     * Fills this in as made now by the account (which may be null when not signed in there).
     */
    public Comment init(String type, String text, Account account) {
        this.type = type;
        this.text = text;
        this.dateCreated = System.currentTimeMillis() / 1000;
        if (account != null) {
            this.service = account.getService();
            this.serviceId = account.getServiceId();
            this.authorDisplayName = account.getDisplayName();
            this.authorUsername = account.getScreenName();
            this.authorImageUrl = account.getImage();
        }
        return this;
    }
}
