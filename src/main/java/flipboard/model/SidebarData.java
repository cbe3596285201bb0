package flipboard.model;

import java.util.List;

/**
 * popularSearches.json: the search suggestions shown in the content drawer.
 */
public class SidebarData extends BaseModel {
    public String title;
    public List<SidebarGroup> groups;
}
