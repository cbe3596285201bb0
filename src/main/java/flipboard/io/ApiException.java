package flipboard.io;

import java.io.IOException;

/**
 * The server answered a request with an error; the message is the server's error text.
 */
public class ApiException extends IOException {
    public final int statusCode;

    public ApiException(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }
}
