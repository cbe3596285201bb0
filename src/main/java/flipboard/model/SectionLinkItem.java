/*
 * Shows a section link as content drawer entry type 4, passing its inherited link fields through
 * the DrawerItem getters.
 */
package flipboard.model;

/**
 * A section entry of the content drawer (drawer type 4).
 */
public class SectionLinkItem extends SectionLink implements DrawerItem {
    public String ownerId;

    @Override
    public int getItemType() {
        return 4;
    }

    @Override
    public String getTitle() {
        // Only a null title falls back to defaultTitle; an empty title is returned as is.
        return title != null ? title : defaultTitle;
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
}
