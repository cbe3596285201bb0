/*
 * Posts a reply to a feed item on its own thread. The target and section are fixed at
 * construction, and startReply() supplies the text and the callback. perform() sends a GET
 * carrying the item's oid and the text. On a success flag it records a usage event and passes the
 * response to the callback; every other outcome reaches onError as a string.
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
import flipboard.model.FollowInfo;

public final class ReplyRequest extends FlapRequest2 {
    final FlapClient scheduler;
    final Section context;
    final FeedItem target;
    String replyText;
    ServiceCallback callback;

    ReplyRequest(FlapClient service, UserSession channel,
            Section context, FeedItem target) {
        super(service, channel);
        this.scheduler = service;
        this.target = target;
        this.context = context;
    }

    public final ReplyRequest startReply(String replyText, ServiceCallback callback) {
        this.replyText = replyText;
        this.callback = callback;
        start();
        return this;
    }

    @Override
    protected final void perform() {
        // Taken before the URL is built, so the recorded duration covers the whole round trip.
        final long startTime = System.currentTimeMillis();
        final String url = scheduler.buildUrl("/v1/social/reply", channel,
                "oid", target.oid,
                "text", replyText);
        try {
            final HttpGet req = new HttpGet(url);
            req.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            final HttpResponse response = scheduler.executeRequest(req);
            final StatusLine status = response.getStatusLine();
            // An error status of 400 or above, other than 418, throws ApiException here and is
            // reported with the server's message.
            final StatusResponseReader p = new StatusResponseReader(scheduler, openStream(req, response));
            if (status.getStatusCode() != 200) {
                callback.onError("Unexpected response from flap: " + status);
                return;
            }
            // A null result means the stream held no parsed object, which is handled below.
            final ApiResponse responseStatus = (ApiResponse) p.readNext();
            if (responseStatus != null) {
                if (responseStatus.checkFlag("success")) {
                    // The follow info carries only the target's section id and social key for the
                    // usage event. For example, a start at 1000 ms and a finish at 1250 ms records
                    // 250.
                    FollowInfo socialService = new FollowInfo();
                    socialService.remoteId = target.sectionId;
                    socialService.socialKey = target.socialKey;
                    UsageEvent.record("replied",
                            System.currentTimeMillis() - startTime, context, target, socialService);
                    callback.onSuccess(responseStatus);
                }
                else {
                    // The server can report failure inside a 200 response. Its errormessage field
                    // is passed on unchanged.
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
            // Cleared on every path, including early returns, so the callback is not kept after
            // the request.
            callback = null;
        }
    }

}
