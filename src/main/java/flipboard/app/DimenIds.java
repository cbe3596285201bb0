/*
 * Holds one integer resource id, which loadApplicationMode reads as a boolean resource.
 */
package flipboard.app;

public final class DimenIds {

    public static final int defaultDimenId = 2131165184;

}
