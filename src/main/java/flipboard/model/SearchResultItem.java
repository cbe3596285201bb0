/*
 * A section-search entry for the drawer. It reports type 7 and reads its title, description,
 * service and remote id from the SectionLink fields it inherits. getName returns title directly
 * instead of going through DrawerItem's default chain.
 */
package flipboard.model;

import java.util.List;

/**
 * One result of a section search (drawer type 7), grouped by sectionTitle and sorted by score.
 */
public class SearchResultItem extends SectionLink implements DrawerItem {
    public String sectionTitle;
    public String sectionName;
    public String sectionKey;
    public float sectionScore;
    public String itemKey;
    public String category;
    public List categoryList;
    public String categoryTitle;
    public float weight;
    public float score;
    public boolean enablesFlipster;

    @Override
    public int getItemType() {
        return 7;
    }

    @Override
    public String getTitle() {
        return title;
    }

    /**
     * Gives the same value as getTitle, and keeps giving it even if getTitle's override changes.
     */
    @Override
    public String getName() {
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
}
