/*
 * Fetches commentary for a list of item ids. fetch records the ids and a DataCallback, then calls
 * start. perform sends a GET to the commentary endpoint and parses one object with a
 * DataResponseReader. On a 200 status the object is passed to onResult as an ActivityFeed; any
 * other status or exception becomes an onError message. The callback is cleared afterwards.
 */
package flipboard.service;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;

import flipboard.io.ApiException;
import flipboard.model.ActivityFeed;

public final class FetchCommentaryTask extends FlapRequest2 {
	final FlapClient api;

	FetchCommentaryTask(FlapClient api, UserSession userSession) {
		super(api, userSession);
		this.api = api;
	}

	List oids;
	DataCallback callback;

	public final FetchCommentaryTask fetch(List oids, DataCallback callback) {
		this.oids = oids;
		this.callback = callback;
		super.start();
		return this;
	}

	@Override
	protected final void perform() {
		final HttpGet get;
		final DataResponseReader reader;
		final StatusLine statusLine;
		// oids goes to buildUrl as one value for oid, as in the activity fetch.
		final String url = api.buildUrl("/v1/social/commentary", this.channel, "oid", oids);
		try {
			get = new HttpGet(url);
			get.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			final HttpResponse response = api.executeRequest(get);
			statusLine = response.getStatusLine();
			reader = new DataResponseReader(api, openStream(get, response));
			if( statusLine.getStatusCode() == 200 ) {
				// A 200 status alone counts as success; no success field is consulted, unlike the
				// status-response tasks.
				final ActivityFeed activityFeed = (ActivityFeed)reader.readNext();
				callback.onResult(activityFeed);
			} else {
				callback.onError("Unexpected response from flap: " + statusLine);
			}
		} catch(ApiException e) {
			callback.onError(e.getMessage());
		} catch(IOException e) {
			FlapClient.log.e(e);
			callback.onError("Unexpected exception: " + e);
		} finally {
			callback = null;
		}
	}
}
