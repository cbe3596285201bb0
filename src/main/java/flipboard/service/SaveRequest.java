/*
 * Saves an article to a named service on its own thread. startSave() stores the service name,
 * section, article and callback, then starts the thread. perform() sends a GET with the article's
 * source URL, title and oid. On a success flag it records a "save" usage event timed from the
 * start of perform(), then calls onSuccess. Error statuses, failure flags, empty bodies and IO
 * failures each reach onError as a string.
 */
package flipboard.service;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;

import flipboard.io.ApiException;
import flipboard.io.UsageEvent;
import flipboard.json.ApiResponse;
import flipboard.model.FeedItem;

final class SaveRequest extends FlapRequest2 {
    final FlapClient scheduler;
    FeedItem article;
    Section context;
    String serviceName;
    ServiceCallback callback;

    SaveRequest(FlapClient service, UserSession channel) {
        super(service, channel);
        scheduler = service;
    }

    public final SaveRequest startSave(String service, Section context,
            FeedItem article, ServiceCallback callback) {
        this.serviceName = service;
        this.article = article;
        this.context = context;
        this.callback = callback;
        start();
        return this;
    }

    @Override
    protected final void perform() {
        final long startTime = System.currentTimeMillis();
        // The service name comes from the caller, not from the article, unlike ShareRequest, which
        // uses the article's socialKey.
        final String url = scheduler.buildUrl("/v1/social/save", channel, "url", article.sourceURL,
                "service", serviceName,
                "title", article.title,
                "oid", article.oid);
        try {
            final HttpGet req = new HttpGet(url);
            req.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            final HttpResponse response = scheduler.executeRequest(req);
            final StatusLine status = response.getStatusLine();
            // Opening the stream first turns statuses of 400 and above, other than 418, into
            // ApiException, which is handled by the catch below.
            final StatusResponseReader p = new StatusResponseReader(scheduler, openStream(req, response));
            // A non-200 reply is logged at debug level and reported to the callback as an
            // error.
            if (status.getStatusCode() != 200) {
                FlapClient.log.debug("Unexpected response from flap: " + status, new Object[0]);
                callback.onError("Unexpected response from flap: " + status);
                return;
            }
            final ApiResponse responseStatus = (ApiResponse) p.readNext();
            if (responseStatus != null) {
                if (responseStatus.checkFlag("success")) {
                    // No follow info is attached to the event, unlike a reply. The duration is the
                    // time from the start of perform() to here, in milliseconds.
                    UsageEvent.record("save",
                            System.currentTimeMillis() - startTime, context, article, null);
                    callback.onSuccess(responseStatus);
                }
                else {
                    // A 200 reply without the success flag forwards the server's errormessage
                    // field.
                    callback.onError(responseStatus.getString("errormessage"));
                }
            }
            else {
                // Reached when the body parsed to no object.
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
            // Cleared on every path, so a finished request holds no callback.
            callback = null;
        }
    }
}
