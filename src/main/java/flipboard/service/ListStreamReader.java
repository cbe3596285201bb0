package flipboard.service;

import java.io.IOException;
import java.io.InputStream;

/**
 * Parses a response stream one parseList() result per parse() call, with the lenient flag switched
 * on.
 */
final class ListStreamReader extends ObjectStreamReader {
    final FlapClient service;

    @Override
    protected final Object parse() throws IOException {
        return parser.parseList();
    }

    ListStreamReader(FlapClient service, InputStream stream) {
        super(stream);
        this.service = service;
        this.lenient = true;
    }

}
