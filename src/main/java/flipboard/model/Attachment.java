/*
 * Plain data model for an item's attachment; getAttachmentUrl reads its title.
 */
package flipboard.model;

public final class Attachment extends BaseModel {
    public String type;
    public String url;
    public String thumbnailUrl;
    public String title;
}
