/*
 * An IOException whose message is always "flap service down".
 */
package flipboard.service;

import java.io.IOException;

public final class ServiceDownException extends IOException {

    ServiceDownException() {
        super("flap service down");
    }

}
