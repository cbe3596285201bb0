package flipboard.model;

/**
 * One edition of the content guide.
 */
public class ContentGuideLanguage extends BaseModel {
    public String edition;
    public String language;
    public String locale;
    public boolean isDefault;
}
