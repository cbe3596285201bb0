package flipboard.model;

import java.util.List;

/**
 * A group of sections in the content drawer (drawer type 3), for example the favorites.
 */
public class SectionGroupItem extends BaseModel implements DrawerItem {
    public String groupId;
    public String feedId;
    public String title;
    public String description;
    public List<DrawerItem> items;

    @Override
    public int getItemType() {
        return 3;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public String getRemoteId() {
        return feedId;
    }

    @Override
    public List getChildren() {
        return items;
    }
}
