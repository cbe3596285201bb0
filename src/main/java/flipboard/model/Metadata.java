package flipboard.model;

/**
 * A link attached to an item or comment: its author ("author"), a link ("link"), a linked text
 * span ("textLink")... with the section it opens.
 */
public class Metadata extends BaseModel {
    public String type;
    public String name;
    public String text;
    public String title;
    public String userId;
    public String username;
    public String displayName;
    public String feedType;
    public String image;
    public String imageUrl;
    public String sectionId;
    public String service;
    public String remoteId;
    public String socialKey;
    public boolean isPrivate;
}
