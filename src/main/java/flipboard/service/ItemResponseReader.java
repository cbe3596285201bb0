package flipboard.service;

import java.io.IOException;
import java.io.InputStream;

import flipboard.model.FeedItem;

/**
 * Reads feed items from the stream of an http response.
 */
final class ItemResponseReader extends ObjectStreamReader {
	final FlapClient api;

	@Override
	protected final Object parse() throws IOException {
		final FeedItem item = parser.readItem();
		item.getLinkHash();
		item.getSourceHash();
		return item;
	}

	ItemResponseReader(FlapClient api, InputStream in) {
		super(in);
		this.api = api;
	}
}
