package flipboard.model;

import java.util.List;

/**
 * The editions of contentGuide.json, and the sections and folders the content drawer's guide lists.
 */
public class ContentGuide extends BaseModel {
    public List<ContentGuideLanguage> editions;
    public List<FolderItem> sections;
}
