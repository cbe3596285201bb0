package flipboard.model;

import java.util.List;

/**
 * One page of a paged list (share targets, drawer folders): its items and the key of the next
 * page (null on the last page).
 */
public class PageResult extends BaseModel {
    public List<FolderItem> items;
    public String nextPageKey;

    public List<FolderItem> getItems() {
        return items;
    }
}
