package flipboard.service;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpPost;

import flipboard.io.ApiException;
import flipboard.json.ApiResponse;

/**
 * Asks the server to reserve a URL on its own thread. startReserve() stores the callback and
 * starts the thread. perform() sends a bodiless POST built only from the session. The parsed
 * response reaches onSuccess when its success flag is set; every other case reaches onError as a
 * string.
 */
final class ReserveUrlRequest extends FlapRequest2 {
    final FlapClient scheduler;
    ServiceCallback callback;

    ReserveUrlRequest(FlapClient service, UserSession channel) {
        super(service, channel);
        this.scheduler = service;
    }

    public final ReserveUrlRequest startReserve(ServiceCallback callback) {
        this.callback = callback;
        start();
        return this;
    }

    @Override
    protected final void perform() {
        final String url = scheduler.buildUrl("/v1/social/reserveURL", channel, new Object[0]);
        try {
            final HttpPost req = new HttpPost(url);
            final HttpResponse response = scheduler.executeRequest(req);
            final StatusLine status = response.getStatusLine();
            // Statuses of 400 and above, other than 418, throw here and are caught as ApiException
            // below.
            final StatusResponseReader p = new StatusResponseReader(scheduler, openStream(req, response));
            if (status.getStatusCode() != 200) {
                callback.onError("Unexpected response from flap: " + status);
                return;
            }
            final ApiResponse responseStatus = (ApiResponse) p.readNext();
            if (responseStatus != null) {
                // A 200 reply can still report failure. In that case its errormessage string is
                // forwarded.
                if (responseStatus.checkFlag("success")) {
                    callback.onSuccess(responseStatus);
                }
                else {
                    callback.onError(responseStatus.getString("errormessage"));
                }
            }
            else {
                // Reached when the body parsed to nothing.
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
            // Runs on every path, including the early return for a non-200 status.
            callback = null;
        }
    }

}
