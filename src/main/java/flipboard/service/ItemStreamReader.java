package flipboard.service;

import java.io.IOException;
import java.io.InputStream;

/**
 * Parses a response stream one parseItem() result per parse() call, with the lenient flag switched
 * on.
 */
final class ItemStreamReader extends ObjectStreamReader {

    final FlapClient service;

    @Override
    protected final Object parse() throws IOException {
        return parser.parseItem();
    }

    ItemStreamReader(FlapClient service, InputStream stream) {
        super(stream);
        this.service = service;
        this.lenient = true;
    }

}
