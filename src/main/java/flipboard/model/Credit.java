/*
 * Plain data model with name, type, image, source and url text fields.
 */
package flipboard.model;

public class Credit extends BaseModel {
    public String name;
    public String type;
    public String imageUrl;
    public String source;
    public String url;
}
