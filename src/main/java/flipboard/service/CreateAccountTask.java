/*
 * Creates a new account. configure stores the username, password, email, real name, image and
 * FlapCallback, then calls start. The getUrl override returns the create endpoint URL with those
 * values as query parameters.
 */
package flipboard.service;

public final class CreateAccountTask extends FlapRequest {
	final FlapClient api;

	CreateAccountTask(FlapClient api, UserSession userSession) {
		super(api, userSession);
		this.api = api;
	}

	String username;
	String password;
	String email;
	String realName;
	String image;

	/**
	 * The fields are assigned before start so that getUrl sees them.
	 */
	final CreateAccountTask configure(String username, String password, String email, String realName, String image, FlapCallback callback) {
		this.callback = callback;
		this.username = username;
		this.password = password;
		this.email = email;
		this.realName = realName;
		this.image = image;
		start();
		return this;
	}

	@Override
	protected final String getUrl() {
		return api.buildUrl("/v1/flipboard/create", channel, "username", username, "password", password, "email", email, "realName", realName, "image", image);
	}
}
