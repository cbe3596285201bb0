package flipboard.service;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpPost;

import flipboard.io.ApiException;
import flipboard.json.ApiResponse;

/**
 * Asks the server for the source-magazine URL of a given URL on its own thread.
 * startSourceMagazine() stores the target and the callback, then starts the thread. perform()
 * POSTs with the target as the url parameter and passes the parsed response to onSuccess when its
 * success flag is set. All other outcomes reach onError as strings.
 */
public final class SourceMagazineRequest extends FlapRequest2 {
    final FlapClient scheduler;
    private String url = null;
    ServiceCallback callback;

    SourceMagazineRequest(FlapClient service, UserSession channel) {
        super(service, channel);
        this.scheduler = service;
    }

    public final SourceMagazineRequest startSourceMagazine(String target, ServiceCallback callback) {
        this.url = target;
        this.callback = callback;
        start();
        return this;
    }

    @Override
    protected final void perform() {
        String apiUrl = scheduler.buildUrl("/v1/users/sourceMagazineURL", channel, "url", url);
        try {
            final HttpPost req = new HttpPost(apiUrl);
            final HttpResponse response = scheduler.executeRequest(req);
            final StatusLine status = response.getStatusLine();
            // Statuses of 400 and above, other than 418, throw ApiException at this call.
            final StatusResponseReader p = new StatusResponseReader(scheduler, openStream(req, response));
            if (status.getStatusCode() != 200) {
                callback.onError("Unexpected response from flap: " + status);
                return;
            }
            final ApiResponse responseStatus = (ApiResponse) p.readNext();
            if (responseStatus != null) {
                // A 200 reply can still carry a failure flag, and then its errormessage is
                // forwarded.
                if (responseStatus.checkFlag("success")) {
                    callback.onSuccess(responseStatus);
                }
                else {
                    callback.onError(responseStatus.getString("errormessage"));
                }
            }
            else {
                callback.onError("Unexpected null response from flap");
            }
        }
        catch (ApiException e) {
            // Unlike the sibling requests, an ApiException reaches the callback as "unexpected
            // exception: " plus the exception's toString(), not its bare message.
            callback.onError("unexpected exception: " + e);
        }
        catch (IOException e) {
            FlapClient.log.error(e);
            callback.onError("unexpected exception: " + e);
        }
        finally {
            // Runs on every path, including the early return for a non-200 status.
            callback = null;
        }
    }
}
