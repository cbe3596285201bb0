/*
 * Reads a Flap response stream one object at a time, with parse handing each read to the inherited
 * parser's nextObject.
 */
package flipboard.service;

import java.io.IOException;
import java.io.InputStream;

final class FlapResponseReader extends ObjectStreamReader {
  final FlapRequest request;

  FlapResponseReader(FlapRequest request, InputStream inputStream) {
    super(inputStream, true);
    this.request = request;
  }

  @Override
  public final Object parse() throws IOException {
    return parser.nextObject();
  }
}
