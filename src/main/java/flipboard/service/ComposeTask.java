/*
 * Posts a message to a social service. With a null oid it creates a new post; with an oid it
 * shares that item with a comment. compose stores the text, service name, targets, url and
 * callback, then calls start. perform builds the request URL, appends one parameter per target and
 * sends a GET. On a 200 reply with success true it records a usage event with the elapsed time,
 * then calls onSuccess. Every other outcome goes to onError, and the callback is cleared
 * afterwards.
 */
package flipboard.service;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;

import flipboard.json.ApiResponse;
import flipboard.io.ApiException;
import flipboard.io.UsageEvent;
import flipboard.util.DateFormatter;

public final class ComposeTask extends FlapRequest2 {
	final FlapClient api;

	ComposeTask(FlapClient api, UserSession userSession, String oid) {
		super(api, userSession);
		this.api = api;
		this.oid = oid;
	}

	private final String oid;
	private String url = null;
	private List targets;
	private String serviceName;
	String text;
	ServiceCallback callback;

	/**
	 * message is kept in text; every value must be set here before start, since perform reads the
	 * fields rather than arguments.
	 */
	public final ComposeTask compose(String message, String serviceName, List targets, String url, ServiceCallback callback) {
		text = message;
		this.serviceName = serviceName;
		this.targets = targets;
		this.url = url;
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
		final String messageUrl;
		// Null oid picks the compose endpoint, which takes the text as message; otherwise
		// shareWithComment sends it as text, together with the oid.
		if( oid == null ) {
			messageUrl = api.buildUrl("/v1/social/compose", channel, "message", text, "service", serviceName, "url", url);
		} else {
			messageUrl = api.buildUrl("/v1/social/shareWithComment", channel, "text", text, "service", serviceName, "oid", oid, "url", url);
		}

		// This local shadows the url field, so the field is reached below as this.url.
		final String url;
		// Each target is URL-encoded and appended as its own repeated parameter, e.g. targets [a,
		// b] add &target=a&target=b. A null or empty list adds nothing.
		if( targets != null ) {
			final StringBuilder sb = new StringBuilder();
			for( String target : (List<String>)targets ) {
				sb.append("&target=").append(DateFormatter.urlEncode(target));
			}
			url = messageUrl + sb.toString();
		} else {
			url = messageUrl;
		}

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
						// The elapsed time counts from the start of perform, so it includes URL
						// building, the request and parsing; the usage event gets the field url,
						// not the request URL.
						UsageEvent.record(System.currentTimeMillis() - time, serviceName, this.url);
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
			// Dropped in finally so no callback outlives a run, whatever path was taken.
			callback = null;
		}

	}
}
