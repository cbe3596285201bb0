package flipboard.service;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads feed objects from the stream of an http response.
 */
final class DataResponseReader extends ObjectStreamReader {
	final FlapClient api;

	@Override
	protected final Object parse() throws IOException {
		return parser.readFeed();
	}

	DataResponseReader(FlapClient api, InputStream in) {
		super(in);
		this.api = api;
		lenient = true;
	}
}
