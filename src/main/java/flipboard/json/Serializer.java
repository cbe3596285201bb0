package flipboard.json;

import flipboard.io.Utf8Writer;

import java.io.OutputStream;

/**
 * Writes values as JSON to a stream.
 */
public class Serializer extends JsonWriter {

    public Serializer(OutputStream out) {
        super(new Utf8Writer(out));
    }
}
