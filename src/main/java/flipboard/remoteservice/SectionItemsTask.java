/*
 * Reads the stored sections table with the provider's query and finds the first row whose
 * descriptor has the requested remote id. For that section it adds one cursor row per feed item of
 * the requested content type. TEXT keeps posts that have text or a source hash. AUDIO keeps audio
 * items with an audio URL on the item itself or on its first child. Any exception stops the scan
 * and is logged, and rows already added stay in the cursor.
 */
package flipboard.remoteservice;

import android.database.MatrixCursor;

import flipboard.json.LayoutParser;
import flipboard.model.FeedItem;
import flipboard.model.SectionItem;
import flipboard.service.DatabaseTask;

import java.util.List;

/**
 * Fills the cursor with the feed items of the matching section that fit the requested content type.
 */
final class SectionItemsTask extends DatabaseTask {
	final FLFeedItemContentProvider provider;
	final String query;
	final String sectionIdentifier;
	final ContentType contentType;
	final MatrixCursor cursor;

	SectionItemsTask(FLFeedItemContentProvider provider, String query, String sectionIdentifier, ContentType _contentType,
			MatrixCursor cursor) {
		this.provider = provider;
		this.query = query;

		this.sectionIdentifier = sectionIdentifier;
		this.contentType = _contentType;
		this.cursor = cursor;
	}

	@Override
	public final void perform() {
        try {
            // The query has no bind arguments, so an empty array is passed.
            executeQuery(query, new String[0]);
            if (dbCursor != null) {
                // Rows are scanned in database order, and rows without a descriptor are skipped.
                dbCursor.moveToFirst();
                while (!dbCursor.isAfterLast()) {
                    final byte[] descriptor = getBlob("descriptor");
                    if (descriptor != null) {
                        final LayoutParser parser = new LayoutParser(descriptor);
                        SectionItem item = parser.readSectionItem();
                        // Only the first section whose remoteId matches is used. The break below
                        // ends the scan even if that section has no item data.
                        if (item.remoteId != null && item.remoteId.equals(sectionIdentifier)) {
                            final byte[] itemData = getBlob("items");
                            if (itemData != null) {
                                final LayoutParser itemParser = new LayoutParser(itemData);
                                final List<FeedItem> feedItems = itemParser.readFeedItems();
                                for (FeedItem feedItem : feedItems) {
                                    // Any other pairing of type and request, such as an audio item
                                    // under a TEXT request, adds nothing.
                                    if (contentType == ContentType.TEXT && feedItem.type.equals("post")) {
                                        // A post is kept if it has non-empty text or a non-empty
                                        // source hash; it is skipped only when both are null or
                                        // empty.
                                        if (!((feedItem.text == null || feedItem.text.length() <= 0) && (feedItem
                                            .getSourceHash() == null || feedItem.getSourceHash().length() <= 0))) {
                                            addItemRow(cursor, feedItem);
                                        } else {
                                            FLFeedItemContentProvider.log.warn("Text item without text, skipping");
                                        }
                                    } else if (contentType == ContentType.AUDIO && feedItem.type.equals("audio")) {
                                        // Fall back to the first child item when only it carries the audio URL
                                        if (feedItem.audioUrl == null && feedItem.childItems != null && feedItem.childItems.size() > 0
                                            && feedItem.childItems.get(0).audioUrl != null) {
                                            // The child replaces the parent, so every column of
                                            // the row comes from the child.
                                            feedItem = feedItem.childItems.get(0);
                                        }

                                        if (feedItem.audioUrl != null) {
                                            addItemRow(cursor, feedItem);
                                        } else {
                                            FLFeedItemContentProvider.log.warn("Audio item without a URL, skipping");
                                        }
                                    }
                                }
                            }
                            break;
                        }
                    }
                    dbCursor.moveToNext();
                }
            }
        } catch (Exception ex) {
            FLFeedItemContentProvider.log.error(ex);
        }
	}

    private void addItemRow(MatrixCursor cursor, FeedItem feedItem) {
        // Falls back to the source hash when text is null, matching the filter that admits posts
        // with either one.
        String text = (feedItem.text != null) ? feedItem.text : feedItem.getSourceHash();
        // Follows the provider's column order: _id, title, text, author, type, sourceurl, pagekey,
        // time. The type column holds the enum name, such as "AUDIO".
        cursor.addRow(new String[] { feedItem.getCachedLinkHash(), feedItem.title, text, feedItem.authorName,
            contentType.name(), feedItem.sourceURL, feedItem.getOriginalUrl(), String.valueOf(feedItem.time) });
    }
}
