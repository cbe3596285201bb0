/*
 * Registers or unregisters a notification registration id with the server. register and unregister
 * differ only in the action they store before calling start. perform builds the endpoint from that
 * action, sends the id and reads a status response. On a 200 reply with success true it calls
 * onSuccess; other outcomes go to onError, and the callback is cleared.
 */
package flipboard.service;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;

import flipboard.json.ApiResponse;
import flipboard.io.ApiException;

final class NotificationRegistrationTask extends FlapRequest2 {
	final FlapClient api;

	NotificationRegistrationTask(FlapClient api, UserSession userSession) {
		super(api, userSession);
		this.api = api;
	}

	String registrationId;
	String action;
	ServiceCallback callback;

	/**
	 * Sets action to register; perform reads it to choose the endpoint.
	 */
	public final void register(String registrationId, ServiceCallback callback) {
		this.action = "register";
		this.registrationId = registrationId;
		this.callback = callback;
		super.start();
	}

	/**
	 * Same as register but stores unregister as the action, so the same perform serves both.
	 */
	public final void unregister(String registrationId, ServiceCallback callback) {
		this.action = "unregister";
		this.registrationId = registrationId;
		this.callback = callback;
		super.start();
	}

	@Override
	protected final void perform() {
		final HttpGet get;
		final StatusResponseReader reader;
		final StatusLine statusLine;
		// The path joins action and Notification, e.g. register gives
		// /v1/social/registerNotification and unregister gives /v1/social/unregisterNotification.
		final String url = api.buildUrl("/v1/social/" + action + "Notification", channel, "registrationId", registrationId);
		try {
			get = new HttpGet(url);
			get.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			final HttpResponse response = api.executeRequest(get);
			statusLine = response.getStatusLine();
			reader = new StatusResponseReader(api, openStream(get, response));
			if( statusLine.getStatusCode() == 200 ) {
				final ApiResponse apiResponse = (ApiResponse)reader.readNext();
				if( apiResponse != null ) {
					if( apiResponse.getBoolean("success") ) {
						callback.onSuccess(apiResponse);
					} else {
						callback.onError(apiResponse.getString("errormessage"));
					}
				} else {
					callback.onError("Unexpected null response from flap");
				}
			} else {
				callback.onError("Unexpected response from flap: " + statusLine);
			}
		} catch(ApiException e) {
			callback.onError(e.getMessage());
		} catch(IOException e) {
			// IOExceptions are reported by their message only and are not logged.
			callback.onError(e.getMessage());
		} finally {
			callback = null;
		}
	}
}
