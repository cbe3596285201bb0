package flipboard.service;

import java.io.IOException;
import java.util.Collection;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;

import flipboard.json.ApiResponse;
import flipboard.io.ApiException;
import flipboard.model.FeedItem;
import flipboard.util.DateFormatter;

final class MarkReadTask extends FlapRequest2 {
	final FlapClient api;

	MarkReadTask(FlapClient api, UserSession userSession) {
		super(api, userSession);
		this.api = api;
	}

	String sectionId;
	Collection items;
	String action;
	ServiceCallback callback;

	public final void markRead(String sectionId, Collection items, ServiceCallback callback) {
		this.action = "read";
		this.sectionId = sectionId;
		this.items = items;
		this.callback = callback;
		super.start();
	}

	public final void markUnread(String sectionId, Collection items, ServiceCallback callback) {
		this.action = "unread";
		this.sectionId = sectionId;
		this.items = items;
		this.callback = callback;
		super.start();
	}

	@Override
	protected final void perform() {
		final HttpPost post;
		final StatusResponseReader reader;
		final StatusLine statusLine;
		final String url = api.buildUrl("/v1/social/" + action, channel, new Object[0]);
		final StringBuilder sb = new StringBuilder();
		if( sectionId != null ) {
			sb.append("sectionid=").append(sectionId);
		}
		if( items != null ) {
			for( FeedItem item : (Collection<FeedItem>)items ) {
				if( sb.length() > 0 ) sb.append("&");
				sb.append("oid=").append(DateFormatter.urlEncode(item.id));
			}
		}
		final String postData = sb.toString();
		try {
			post = new HttpPost(url);
			post.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			post.setEntity(new ByteArrayEntity(postData.getBytes()));
			final HttpResponse response = api.executeRequest(post);
			statusLine = response.getStatusLine();
			reader = new StatusResponseReader(api, openStream(post, response));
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
			callback.onError(e.getMessage());
		} finally {
			callback = null;
		}
	}
}
