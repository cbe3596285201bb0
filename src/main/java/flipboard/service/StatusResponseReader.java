package flipboard.service;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads status responses from the stream of an http response.
 */
public final class StatusResponseReader extends ObjectStreamReader {
	final FlapClient api;

	@Override
	protected final Object parse() throws IOException {
		return parser.readResponse();
	}

	StatusResponseReader(FlapClient api, InputStream in) {
		super(in);
		this.api = api;
		lenient = true;
	}
}
