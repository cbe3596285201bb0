/*
 * Holds one category's ids, texts, images and placement as plain public fields, with no behavior
 * of its own.
 */
package flipboard.model;

/**
 * One category of the first-launch choices.
 */
public class CategoryInfo extends BaseModel {
    public String remoteId;
    public String title;
    public String image;
    public String description;
    public String ownerId;
    public String activeImage;
    public String defaultImage;
    public String maskImage;
    public String placement;
    public boolean preselected;
}
