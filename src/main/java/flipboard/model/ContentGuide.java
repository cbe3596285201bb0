package flipboard.model;

import java.util.List;

/**
 * The editions of contentGuide.json.
 */
public class ContentGuide extends BaseModel {
    public List<ContentGuideLanguage> editions;
}
