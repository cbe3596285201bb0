/*
 * Logs in with a username and password. login stores the credentials, two flags and the
 * FlapCallback, then calls start. getUrl builds the login URL and appends one extra parameter for
 * each flag that is set.
 */
package flipboard.service;

final class LoginTask extends FlapRequest {
	final FlapClient api;

	LoginTask(FlapClient api, UserSession userSession) {
		super(api, userSession);
		this.api = api;
	}

	String username;
	String password;
	boolean forgetCurrent;
	boolean migrate;

	final LoginTask login(String username, String password, boolean forgetCurrent, boolean migrate, FlapCallback callback) {
		this.callback = callback;
		this.username = username;
		this.password = password;
		this.forgetCurrent = forgetCurrent;
		this.migrate = migrate;
		start();
		return this;
	}

	@Override
	protected final String getUrl() {
		String ret = api.buildUrl("/v1/flipboard/login", channel, "username", username, "password", password);
		// Each flag only adds its parameter when true, e.g. both set appends
		// &forgetCurrentAccount=true&migrateCurrentAccount=true; false sends nothing at all.
		if( forgetCurrent ) ret += "&forgetCurrentAccount=true";
		if( migrate ) ret += "&migrateCurrentAccount=true";
		return ret;
	}

}
