/*
 * Removes a linked service from the account. execute stores the service name, sets the callback to
 * null, then calls start. perform sends the removeService request and opens the response stream
 * either way. Every callback use is guarded by a null check, and the body is only parsed when a
 * callback is present on a 200 status. IOExceptions are logged regardless.
 */
package flipboard.service;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;

import flipboard.json.ApiResponse;
import flipboard.io.ApiException;

final class RemoveServiceTask extends FlapRequest2 {
	final FlapClient api;

	RemoveServiceTask(FlapClient api, UserSession session) {
		super(api, session);
		this.api = api;
	}

	String service4;
	ServiceCallback callback;

	/**
	 * Takes no callback and clears any earlier one, so a run started here reports nothing back.
	 */
	public final RemoveServiceTask execute(String service4) {
		this.service4 = service4;
		callback = null;
		super.start();
		return this;
	}

	@Override
	protected final void perform() {
		final HttpGet get;
		final StatusResponseReader reader;
		final StatusLine statusLine;
		final long time = System.currentTimeMillis();
		final String url = api.buildUrl("/v1/flipboard/removeService", channel, "service", service4);
		try {
			get = new HttpGet(url);
			get.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			final HttpResponse response = api.executeRequest(get);
			statusLine = response.getStatusLine();
			// The status is read before the stream is opened and used for the 200 check below.
			final int status = statusLine.getStatusCode();
			reader = new StatusResponseReader(api, openStream(get, response));
			if( status == 200 ) {
				// Without a callback the response body is never parsed; the request is still sent.
				if( callback != null ) {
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
				}
			} else {
				if( callback != null ) {
					callback.onError("Unexpected response from flap: " + statusLine);
				}
			}
		} catch(ApiException e) {
			if( callback != null ) {
				callback.onError(e.getMessage());
			}
		} catch(IOException e) {
			FlapClient.log.e(e);
			if( callback != null ) {
				callback.onError("unexpected exception: " + e);
			}
		} finally {
			// Clears the callback again at the end, whatever path was taken.
			callback = null;
		}
	}
}
