package flipboard.service;

import java.io.File;

/**
 * Hears whether a bundle was fetched into its directory.
 */
public interface BundleCallback {
    void onBundleReady(File file);

    void onBundleFailed(String message);
}
