/*
 * Wraps another BaseItem and reports itself as promoted in every case.
 */
package flipboard.model;

public final class PromotedItem extends BaseItem {
    public BaseItem item;

    @Override
    public final boolean isPromoted() {
        return true;
    }
}
