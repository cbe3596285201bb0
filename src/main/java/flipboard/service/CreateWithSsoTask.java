/*
 * Creates an account through single sign-on. configure stores a service id and FlapCallback, then
 * calls start. getUrl builds the createWithSSO URL, with the service parameter always set to
 * facebook.
 */
package flipboard.service;

public final class CreateWithSsoTask extends FlapRequest {
	final FlapClient api;

	CreateWithSsoTask(FlapClient api, UserSession userSession) {
		super(api, userSession);
		this.api = api;
	}

	String serviceId;

	final CreateWithSsoTask configure(String serviceId, FlapCallback callback) {
		this.callback = callback;
		this.serviceId = serviceId;
		start();
		return this;
	}

	@Override
	protected final String getUrl() {
		return api.buildUrl("/v1/flipboard/createWithSSO", channel, "service", "facebook", "serviceId", serviceId);
	}
}
