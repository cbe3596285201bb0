package flipboard.io;

import java.io.IOException;

/**
 * The server answered a request with an error status; the message is the server's error text.
 */
public class ApiException extends IOException {
    public ApiException(String message) {
        super(message);
    }
}
