package flipboard.service;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpPost;

import flipboard.io.ApiException;
import flipboard.json.ApiResponse;

/**
 * Asks the server to shorten a URL on its own thread. startShorten() stores the target and the
 * callback, then starts the thread. perform() POSTs with the target passed as the url parameter.
 * onSuccess receives the whole parsed response, and any field holding the result stays for the
 * caller to read.
 */
final class ShortenUrlRequest extends FlapRequest2 {
    final FlapClient scheduler;
    private String url = null;
    ServiceCallback callback;

    ShortenUrlRequest(FlapClient service, UserSession channel) {
        super(service, channel);
        this.scheduler = service;
    }

    public final ShortenUrlRequest startShorten(String target, ServiceCallback callback) {
        this.url = target;
        this.callback = callback;
        start();
        return this;
    }

    @Override
    protected final void perform() {
        // The target goes in as a URL parameter, and the POST carries no body.
        final String apiUrl = scheduler.buildUrl("/v1/social/shortenURL", channel, "url", url);
        try {
            final HttpPost req = new HttpPost(apiUrl);
            final HttpResponse response = scheduler.executeRequest(req);
            final StatusLine status = response.getStatusLine();
            // An error status of 400 or above, other than 418, throws here and reaches the
            // callback as the server's message.
            final StatusResponseReader p = new StatusResponseReader(scheduler, openStream(req, response));
            if (status.getStatusCode() != 200) {
                callback.onError("Unexpected response from flap: " + status);
                return;
            }
            final ApiResponse responseStatus = (ApiResponse) p.readNext();
            if (responseStatus != null) {
                // A 200 reply without the success flag forwards its errormessage field.
                if (responseStatus.checkFlag("success")) {
                    callback.onSuccess(responseStatus);
                }
                else {
                    callback.onError(responseStatus.getString("errormessage"));
                }
            }
            else {
                // Reached when nothing could be parsed from the body.
                callback.onError("Unexpected null response from flap");
            }
        }
        catch (ApiException e) {
            callback.onError(e.getMessage());
        }
        catch (IOException e) {
            FlapClient.log.error(e);
            callback.onError("unexpected exception: " + e);
        }
        finally {
            // Cleared on every path, so the callback is released once the request is done.
            callback = null;
        }
    }

}
