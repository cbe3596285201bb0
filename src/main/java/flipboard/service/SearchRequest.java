package flipboard.service;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;

import flipboard.io.UsageEvent;
import flipboard.model.SearchResultItem;
import flipboard.util.Log;

/**
 * Searches sections for a query on its own thread. startSearch() stores the query and the
 * listener, then starts the thread. perform() sends a GET, streams each parsed result to onItem,
 * then calls onDone, and finally sends a "search" usage event with the query and the elapsed time.
 */
public final class SearchRequest extends FlapRequest2 {
    private SearchCallback listener;
    final FlapClient scheduler;
    private UsageEvent tracker;
    private String query;

    SearchRequest(FlapClient service, UserSession channel) {
        super(service, channel);
        this.scheduler = service;
    }

    final SearchRequest startSearch(final String query,
            final SearchCallback listener) {
        this.query = query;
        this.listener = listener;
        start();
        return this;
    }

    @Override
    protected final void perform() {
        // Created at the start of perform(), and its startTime is the base for the duration set
        // below.
        tracker = new UsageEvent("search");
        final String url = scheduler.buildUrl("/v1/social/sectionSearch", channel, "q",
                query);
        try {
            final HttpGet req = new HttpGet(url);
            req.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            final HttpResponse response = scheduler.executeRequest(req);
            final StatusLine status = response.getStatusLine();
            final ListStreamReader p = new ListStreamReader(scheduler, openStream(req, response));
            if (status.getStatusCode() != 200) {
                // Errors reach this listener as Throwables rather than strings, so the status is
                // wrapped in an IOException.
                listener.onError(new IOException("Unexpected response from flap: " + status));
                return;
            }

            SearchResultItem searchItem;
            // readNext() returning null ends the list. An IOException partway through the list
            // goes to onError after some items have already been delivered.
            while ((searchItem = (SearchResultItem) p.readNext()) != null) {
                try {
                    listener.onItem(searchItem);
                }
                catch (Throwable t) {
                    // A listener that throws on one item is logged at debug level, and the loop
                    // goes on to the next item.
                    Log.errorLogger.debug("error in flap notify: %3E", t);
                }
            }

            listener.onDone();
        }
        catch (IOException e) {
            listener.onError(e);
        }
        finally {
            listener = null;
        }

        // Reached only when the try block completes or an IOException is caught. The early return
        // for a non-200 status skips this, so no search event is sent in that case.
        tracker.put("query", query);
        tracker.endSection("query");
        tracker.duration = System.currentTimeMillis() - tracker.startTime;
        tracker.send();
    }
}
