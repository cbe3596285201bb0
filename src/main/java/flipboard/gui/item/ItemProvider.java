/*
 * Implemented by anything that can supply its current feed item.
 */
package flipboard.gui.item;

import flipboard.model.FeedItem;

public interface ItemProvider {
	public FeedItem getFeedItem();
}
