package flipboard.activities;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of items in the content drawer, with a title and a sort order.
 */
final class ContentDrawerSection {
    public String title;

    /**
     * Sort key for TabComparator; higher values come first.
     */
    public float order;

    /**
     * During search these are SearchSection objects.
     */
    public List items;

    final ContentDrawerTabletActivity owner;

    public ContentDrawerSection(ContentDrawerTabletActivity owner0, float order0, String name) {
        owner = owner0;
        order = order0;
        title = name;
        items = new ArrayList();
    }
}
