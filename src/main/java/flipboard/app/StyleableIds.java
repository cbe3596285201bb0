/*
 * Holds constant integer id arrays as public static fields with no behaviour. emptyAttrs has
 * length zero, singleAttr has one entry, and the others hold two to fourteen. Several values recur
 * across arrays: frameAttrs and textAttrs share their first two entries, and the last entry of
 * gaugeAttrs is the first of iconAttrs. The final fields cannot be reassigned, but their array
 * elements can still be written.
 */
package flipboard.app;

public final class StyleableIds {

    public static final int[] emptyAttrs = new int[0];

    public static final int[] sizeAttrs = { 2130771987, 2130771988, 2130771989, 2130771990 };

    public static final int[] frameAttrs = { 16842901, 16842904, 16842927, 16843087, 16843105, 16843106, 16843107, 16843108, 2130771986, 2130771993 };

    public static final int[] textAttrs = { 16842901, 16842904, 16842923, 16843087, 16843091, 16843092, 16843105, 16843106, 16843107, 16843108, 16843288, 2130771986, 2130771991, 2130771992 };

    public static final int[] singleAttr = { 2130771986 };

    public static final int[] pagerAttrs = { 16842948, 2130771994, 2130771995, 2130771996, 2130771997, 2130771998, 2130771999 };

    public static final int[] gaugeAttrs = { 16842931, 2130772000, 2130772001, 2130772002, 2130772003 };

    public static final int[] dividerAttrs = { 2130771968, 2130771969, 2130771970, 2130771971, 2130771972, 2130771973, 2130771974 };

    public static final int[] tabBarAttrs = { 2130771975, 2130771976, 2130771977, 2130771978, 2130771979, 2130771980, 2130771981, 2130771982, 2130771983, 2130771984, 2130771985 };

    public static final int[] iconAttrs = { 2130772003, 2130772004 };

    public static final int[] paddingAttrs = { 16842998, 16842999, 16843000, 16843001, 16843002 };
}
