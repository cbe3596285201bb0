/*
 * Flags an item with the server. configure stores the section, oid, url, type and callback, then
 * calls start. perform sends those values to the flagItem endpoint and reads a status response. On
 * a 200 reply with success true it calls onSuccess; a false flag, a null parse, a non-200 status
 * or an exception goes to onError. The callback is cleared at the end.
 */
package flipboard.service;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;

import flipboard.json.ApiResponse;
import flipboard.io.ApiException;

final class FlagItemTask extends FlapRequest2 {
	final FlapClient api;

	FlagItemTask(FlapClient api, UserSession userSession) {
		super(api, userSession);
		this.api = api;
	}

	String oid;
	String section;
	String url;
	String type;
	ServiceCallback callback;

	/**
	 * Returns nothing, unlike the other tasks' entry methods, so the task cannot be chained from
	 * here.
	 */
	public final void configure(String section, String oid, String url, String type, ServiceCallback callback) {
		this.section = section;
		this.oid = oid;
		this.url = url;
		this.type = type;
		this.callback = callback;
		super.start();
	}

	@Override
	protected final void perform() {
		final HttpGet get;
		final StatusResponseReader reader;
		final StatusLine statusLine;
		// This local shadows the url field; the query uses this.url and this.oid, the values given
		// to configure.
		final String url = api.buildUrl("/v1/social/flagItem", channel, "oid", this.oid, "section", section, "url", this.url, "type", type);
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
			// IOExceptions are reported with their bare message and are not logged here.
			callback.onError(e.getMessage());
		} finally {
			callback = null;
		}
	}
}
