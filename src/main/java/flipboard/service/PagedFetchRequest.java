/*
 * Fetches one page of items from a caller-given path on its own thread. startFetch() stores the
 * path, an optional page key and the listener, then starts the thread. perform() sends a GET and
 * reports either the parsed PageResult or an error string to the listener.
 */
package flipboard.service;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;

import flipboard.io.ApiException;
import flipboard.model.PageResult;
import flipboard.util.DateFormatter;

final class PagedFetchRequest extends FlapRequest2 {
    final FlapClient scheduler;
    String path;
    String pageKey;
    ItemListener listener;

    PagedFetchRequest(FlapClient service, UserSession channel) {
        super(service, channel);
        scheduler = service;
    }

    public final PagedFetchRequest startFetch(final String path,
            String pageKey, ItemListener listener) {
        this.path = path;
        this.pageKey = pageKey;
        this.listener = listener;
        start();
        return this;
    }

    @Override
    protected final void perform() {
        String fetchPath = "/" + path;
        String url = scheduler.buildUrl(fetchPath, channel, new Object[0]);
        // The page key is appended as one more encoded parameter. When it is null, no key is sent.
        if (pageKey != null)
            url += "&pageKey=" + DateFormatter.encode(pageKey);
        try {
            final HttpGet req = new HttpGet(url);
            req.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            final HttpResponse response = scheduler.executeRequest(req);
            final StatusLine status = response.getStatusLine();
            // openStream() runs before the status check, so statuses of 400 and above, except 418,
            // have already thrown ApiException by this point. The != 200 branch therefore sees
            // only codes such as 204, 304 or 418.
            final ItemStreamReader p = new ItemStreamReader(scheduler, openStream(req, response));
            if (status.getStatusCode() != 200) {
                listener.onError("Unexpected response from flap: " + status);
                return;
            }
            PageResult result = (PageResult) p.readNext();
            listener.onResult(result);
        }
        catch (ApiException e) {
            listener.onError(e.getMessage());
        }
        catch (IOException e) {
            FlapClient.log.error(e);
            listener.onError("Unexpected exception: " + e);
        }
        finally {
            // Runs on every path, so the listener is not held once the request is finished.
            listener = null;
        }
    }
}
