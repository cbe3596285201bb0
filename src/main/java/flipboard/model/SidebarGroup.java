package flipboard.model;

import java.util.List;

/**
 * One group of search suggestions.
 */
public class SidebarGroup extends BaseModel {
    public String title;
    public List<String> items;
}
