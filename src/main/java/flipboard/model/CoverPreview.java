package flipboard.model;

/**
 * One cover the user can switch to in the content guide.
 */
public class CoverPreview extends BaseModel {
    public String id;
    public String variant;
    public String title;
    public boolean selected;
}
