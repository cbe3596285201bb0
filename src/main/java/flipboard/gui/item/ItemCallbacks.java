/*
 * Contract for item views: bind a section and item, return the item, refresh.
 */
package flipboard.gui.item;

import flipboard.model.FeedItem;
import flipboard.service.Section;

public interface ItemCallbacks {

	void bindItem(Section section, FeedItem item);

	public FeedItem getItem();

	public void refresh();
}
