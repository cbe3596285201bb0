package flipboard.model;

import java.util.List;

/**
 * The first-launch choices (firstLaunchSections.json): the categories offered and the sections
 * every new user gets.
 */
public class CategoryGroup extends BaseModel {
    public List<CategoryInfo> categories;
    public List<CategoryInfo> defaultSections;
}
