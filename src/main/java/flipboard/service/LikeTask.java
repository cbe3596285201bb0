/*
 * Likes or unlikes a feed item. The section and item are fixed at construction; execute picks the
 * action and callback, then calls start. perform sends the item id to the like or unlike endpoint
 * and reads a status response. On a 200 reply with success true it records a liked or unliked
 * usage event with the elapsed time, then calls onSuccess. A false flag, a null parse, a non-200
 * status or an exception reaches onError, and the callback is cleared afterwards.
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

public final class LikeTask extends FlapRequest2 {
	final FlapClient api;

	LikeTask(FlapClient api, UserSession userSession, Section section, FeedItem item) {
		super(api, userSession);
		this.api = api;
		this.section = section;
		this.item = item;
	}

	final FeedItem item;
	final Section section;

	boolean liked;
	ServiceCallback callback;

	/**
	 * liked is read by perform both to choose the endpoint and to name the usage event, so it must
	 * be set before start.
	 */
	public final LikeTask execute(boolean liked, ServiceCallback callback) {
		this.liked = liked;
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
		// The action becomes part of the path, e.g. liked true gives /v1/social/like and false
		// gives /v1/social/unlike.
		final String action = liked ? "like" : "unlike";
		final String url = api.buildUrl("/v1/social/" + action, channel, "oid", item.id);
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
						// The event name follows the same flag, liked or unliked; elapsed time
						// runs from the start of perform, and no FollowInfo is passed.
						UsageEvent.record(liked ? "liked" : "unliked", System.currentTimeMillis() - time, section, item, null);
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
			// Cleared in finally so the callback is released on every path.
			callback = null;
		}
	}
}
