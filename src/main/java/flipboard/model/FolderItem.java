package flipboard.model;

import java.util.List;

/**
 * An entry of a paged list (drawer type 8): a "feed" opens as a section, a "folder" holds
 * children (or is fetched by folderId); share targets are entries too.
 */
public class FolderItem extends SectionLink implements DrawerItem {
    public String type;
    public String id;
    public String serviceKey;
    public String folderId;
    public List<FolderItem> children;
    public boolean defaultTarget;
    public boolean selectable;

    @Override
    public int getItemType() {
        return 8;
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
    public String getService() {
        return service;
    }

    @Override
    public String getRemoteId() {
        return remoteId;
    }

    @Override
    public List getChildren() {
        return children;
    }

    /** The key of this entry as a share target. */
    public String getKey() {
        return serviceKey;
    }

    /** The name shown for this entry as a chosen share target (its key is what is sent). */
    public String getValue() {
        return title;
    }
}
