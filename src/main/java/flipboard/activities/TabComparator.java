/*
 * Compares section keys by looking up their ContentDrawerSection in the activity's sectionMap.
 */
package flipboard.activities;

import java.util.Comparator;

/** Orders section keys by descending section order, then by key. */
final class TabComparator implements Comparator {
    final ContentDrawerTabletActivity activity;

    TabComparator(ContentDrawerTabletActivity activity) {
        this.activity = activity;
    }

    @Override
    public final int compare(Object lhs, Object rhs) {
        String firstKey = (String) lhs;
        String secondKey = (String) rhs;
        // Both keys must be in sectionMap, or reading order fails with a NullPointerException.
        ContentDrawerSection firstSection = (ContentDrawerSection) activity.sectionMap.get(firstKey);
        ContentDrawerSection secondSection = (ContentDrawerSection) activity.sectionMap.get(secondKey);
        // With orders 2.0 and 1.5 the 2.0 section sorts first; with equal orders, "a" sorts before
        // "b" by String.compareTo.
        if (firstSection.order > secondSection.order) {
            return -1;
        } else {
            if (firstSection.order < secondSection.order) {
                return 1;
            } else {
                return firstKey.compareTo(secondKey);
            }
        }
    }
}
