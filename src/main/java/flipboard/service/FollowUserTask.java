/*
 * Follows the user behind a feed item. The item and its source section are fixed at construction;
 * execute only sets the callback, then calls start. perform sends the item's username,
 * serviceUserId and socialKey to the follow endpoint and reads a status response. On a 200 reply
 * with success true it records a follow usage event with the elapsed time and a FollowInfo
 * describing the target, then calls onSuccess. Every other outcome goes to onError, and the
 * callback is cleared afterwards.
 */
package flipboard.service;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;

import flipboard.json.ApiResponse;
import flipboard.io.ApiException;
import flipboard.io.UsageEvent;
import flipboard.model.FeedItem;
import flipboard.model.FollowInfo;

public final class FollowUserTask extends FlapRequest2 {
	final FlapClient api;

	FollowUserTask(FlapClient api, UserSession userSession, Section source, FeedItem item) {
		super(api, userSession);
		this.api = api;
		this.item = item;
		this.source = source;
	}

	final FeedItem item;
	final Section source;

	ServiceCallback callback;

	/**
	 * Only the callback varies between runs; the item to follow comes from the constructor.
	 */
	public final FollowUserTask execute(ServiceCallback callback) {
		this.callback = callback;
		super.start();
		return this;
	}

	@Override
	protected final void perform() {
		final HttpGet get;
		final StatusResponseReader reader;
		final StatusLine statusLine;
		final long time = System.currentTimeMillis();
		final FeedItem item = this.item;
		// socialKey is sent as the service; the item must be non-null here, since its fields are
		// read before the try.
		final String url = api.buildUrl("/v1/social/follow", channel, "username", item.username, "serviceUserid", item.serviceUserId, "service", item.socialKey);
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
						// FollowInfo copies the same serviceUserId and socialKey that were sent in
						// the request, so the usage event names the followed account.
						final FollowInfo followInfo = new FollowInfo();
						followInfo.serviceUserId = item.serviceUserId;
						followInfo.service = item.socialKey;
						UsageEvent.record("follow", System.currentTimeMillis() - time, source, item, followInfo);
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
			FlapClient.log.e(e);
			callback.onError("unexpected exception: " + e);
		} finally {
			// Cleared whatever the outcome, so each run needs execute to supply a new callback.
			callback = null;
		}

	}
}
