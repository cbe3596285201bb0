package flipboard.model;

import java.util.List;

/**
 * An entry of the content drawer. Item types: 1 scored item, 2 account, 3 section group, 4 section
 * link, 5 service, 7 search result, 8 folder, 9 search section. What an entry doesn't have reads
 * as null, 0 or false.
 */
public interface DrawerItem {

    int getItemType();

    /** The drawer's type code; the same numbering as getItemType. */
    default int getType() {
        return getItemType();
    }

    default int getViewType() {
        return getItemType();
    }

    default String getTitle() {
        return null;
    }

    default void setTitle(String title) {
    }

    default String getName() {
        return getTitle();
    }

    default String getSubtitle() {
        return null;
    }

    default String getDescription() {
        return null;
    }

    default String getDisplayName() {
        return getTitle();
    }

    default String getIconUrl() {
        return null;
    }

    default String getIconName() {
        return null;
    }

    default String getService() {
        return null;
    }

    default String getRemoteId() {
        return null;
    }

    default String getSectionId() {
        return getRemoteId();
    }

    default DrawerItem getSectionItem() {
        return this;
    }

    default List getChildren() {
        return null;
    }

    default int getUnreadCount() {
        return 0;
    }

    default boolean isHeader() {
        return false;
    }

    default boolean isDivider() {
        return false;
    }

    default boolean isLink() {
        return false;
    }

    default boolean isExpandable() {
        return false;
    }

    default void setExpanded(boolean expanded) {
    }

    default boolean isExpanded() {
        return false;
    }

    default boolean isEditable() {
        return false;
    }

    default boolean isHidden() {
        return false;
    }

    default void setVisible(boolean visible) {
    }
}
