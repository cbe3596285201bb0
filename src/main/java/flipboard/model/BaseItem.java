package flipboard.model;

/**
 * An item that can be promoted (see PromotedItem).
 */
public abstract class BaseItem {
    public abstract boolean isPromoted();
}
