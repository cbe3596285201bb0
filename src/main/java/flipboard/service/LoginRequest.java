/*
 * Logs a user in to an account's service. login() stores the credentials and the callback, then
 * starts the thread. getUrl() sends the username and password as URL parameters, either to the
 * account's own login path or to the shared xauthLogin endpoint.
 */
package flipboard.service;

import flipboard.model.ConfigService;

public final class LoginRequest extends FlapRequest {
    final FlapClient scheduler;
    ConfigService account;
    String username, password;

    LoginRequest(FlapClient service, UserSession channel, ConfigService entry) {
        super(service, channel);
        this.scheduler = service;
        this.account = entry;
    }

    final LoginRequest login(final String username, final String password,
            FlapCallback callback) {
        this.callback = callback;
        this.username = username;
        this.password = password;
        start();
        return this;
    }

    @Override
    protected final String getUrl() {
        // If the account config names no key, the parameter is "username". A usernameKey of
        // "email", for example, sends email=<username>.
        String usernameKey = (account.usernameKey != null) ? account.usernameKey : "username";
        // A configured loginPath replaces xauthLogin and sends no loginService parameter.
        if (account.loginPath != null) {
            return scheduler.buildUrl("/" + account.loginPath, channel,
                    usernameKey, username,
                    "password", password);
        }
        else {
            return scheduler.buildUrl("/v1/users/xauthLogin", channel,
                    usernameKey, username,
                    "password", password,
                    "loginService", account.serviceName);
        }
    }

}
