package flipboard.model;

/**
 * Callback for observers of FeedItem activity.
 */
public interface FeedItemListener {
    /**
     * A listener may remove itself during this call, because notifyListeners iterates over a copy.
     */
    void onItemChanged(FeedItem item);
}
