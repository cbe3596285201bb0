package flipboard.service;

import java.io.IOException;

/**
 * Hears the outcome of loading a {@link RemoteResource}: its bytes, an error, or that the server is
 * down for maintenance.
 */
public interface ResourceLoadListener {
    void onLoad(String name, byte[] data) throws IOException;

    void onError(String message);

    void onMaintenance(String message);
}
