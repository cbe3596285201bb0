/*
 * Captures one previewed feed item's display text: a title from its resolved URL, its creation
 * time, its description as sectionId, and a byline kept in imageUrl.
 */
package flipboard.samsung.spen;

import flipboard.model.FeedItem;

final class SectionPreviewItem {
	final TOCSectionPreview owner;
	String sectionId;
	String title;
	long timestamp;
	String imageUrl;

	public SectionPreviewItem(TOCSectionPreview owner, FeedItem feedItem) {
		super();
		this.owner = owner;
		this.title = feedItem.getResolvedUrl();
		this.timestamp = feedItem.dateCreated;
		this.sectionId = feedItem.getDescription();
		FeedItem rootItem = feedItem.getRootItem();
		// Each later step runs only while imageUrl is still null, so the first non-null source
		// wins; an empty string stops the chain.
		if (rootItem != null) {
			this.imageUrl = rootItem.getAuthorName();
		}
		if (imageUrl == null) {
			this.imageUrl = feedItem.getAuthorName();
		}
		if (imageUrl == null) {
			this.imageUrl = feedItem.getSourceDomain();
		}
	}
}
