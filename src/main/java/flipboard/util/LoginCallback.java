package flipboard.util;

import flipboard.model.ConfigService;

/**
 * Told whether the user signed in to a service after a login prompt.
 */
public interface LoginCallback {
    void onLoginResult(boolean success, ConfigService service);
}
