/*
 * Shares a feed item on its own thread. The article and section are fixed at construction, and
 * startShare() supplies only the callback. perform() sends a GET with the article's oid and its
 * socialKey as the service. On a success flag it records a "shared" usage event and calls
 * onSuccess. Error statuses, failure flags, empty bodies and IO failures reach onError as strings.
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

public final class ShareRequest extends FlapRequest2 {
    final FlapClient scheduler;
    final FeedItem article;
    final Section context;
    ServiceCallback callback;

    ShareRequest(FlapClient service, UserSession channel,
            Section context, FeedItem article) {
        super(service, channel);
        this.scheduler = service;
        this.article = article;
        this.context = context;
    }

    public final ShareRequest startShare(ServiceCallback callback) {
        this.callback = callback;
        start();
        return this;
    }

    @Override
    protected final void perform() {
        long startTime = System.currentTimeMillis();
        // The target service comes from the article itself, so no service name is passed in.
        String url = scheduler.buildUrl("/v1/social/share", channel, "oid",
                article.oid, "service", article.socialKey);
        try {
            final HttpGet req = new HttpGet(url);
            req.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            final HttpResponse response = scheduler.executeRequest(req);
            final StatusLine status = response.getStatusLine();
            // Statuses of 400 and above, other than 418, throw ApiException here. Its message, not
            // the status line, reaches the callback.
            final StatusResponseReader p = new StatusResponseReader(scheduler, openStream(req, response));
            if (status.getStatusCode() != 200) {
                callback.onError("Unexpected response from flap: " + status);
                return;
            }
            final ApiResponse responseStatus = (ApiResponse) p.readNext();
            if (responseStatus != null) {
                if (responseStatus.checkFlag("success")) {

                    // The elapsed time is measured from the start of perform(). No follow info is
                    // attached.
                    UsageEvent.record("shared",
                            System.currentTimeMillis() - startTime, context, article, null);
                    callback.onSuccess(responseStatus);
                }
                else {
                    // A 200 reply that lacks the success flag forwards the server's errormessage
                    // string.
                    callback.onError(responseStatus.getString("errormessage"));
                }
            }
            else {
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
            // Cleared on every path, including the early non-200 return.
            callback = null;
        }
    }

}
