package flipboard.service;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;

import flipboard.io.ApiException;
import flipboard.model.ConfigService;
import flipboard.model.PageResult;
import flipboard.util.DateFormatter;

/**
 * Fetches the user's share lists for one account on its own thread, and unlike the other requests
 * it can be canceled. startShareLists() resets the page key and starts the thread. perform()
 * publishes its reader in the reader field, and cancel() closes that reader asynchronously. The
 * canceled flag decides whether perform() reports cancellation and whether it closes the reader
 * itself.
 */
public final class ShareListsRequest extends FlapRequest2 {
    final FlapClient scheduler;
    String pageKey;
    ItemListener listener;
    ConfigService account;
    ItemStreamReader reader;

    boolean canceled;

    ShareListsRequest(FlapClient service, UserSession channel) {
        super(service, channel);
        scheduler = service;
    }

    public final ShareListsRequest startShareLists(
            ConfigService account, ItemListener listener) {
        this.account = account;
        // Because the key is reset here, a request started this way asks for the first page unless
        // pageKey is set some other way.
        this.pageKey = null;
        this.listener = listener;
        start();
        return this;
    }

    @Override
    public final boolean cancel() {
        // Only the first call returns true. If no reader has been published yet, cancel() only
        // sets the flag.
        if (!this.canceled) {
            this.canceled = true;
            if (this.reader != null) {
                this.reader.closeAsync();
                this.reader = null;
            }
            return true;
        }
        return false;
    }

    @Override
    protected final void perform() {
        String url = scheduler.buildUrl("/v1/social/getMyShareLists", channel, "service", account.serviceName);
        if (pageKey != null)
            url += "&pageKey=" + DateFormatter.encode(pageKey);
        try {
            final HttpGet req = new HttpGet(url);
            req.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            final HttpResponse response = scheduler.executeRequest(req);
            final StatusLine status = response.getStatusLine();
            final ItemStreamReader streamReader = new ItemStreamReader(scheduler, openStream(req, response));
            // Published so that a concurrent cancel() can close this reader while it is being
            // read.
            reader = streamReader;
            try {
                if (status.getStatusCode() != 200) {
                    listener.onError("Unexpected response from flap: " + status);
                    return;
                }
                // A cancel that arrives before parsing starts is reported as an error rather than
                // a result.
                if (canceled) {
                    this.listener.onError("request was canceled");
                    return;
                }
                PageResult result = (PageResult) streamReader.readNext();
                this.listener.onResult(result);
            }
            finally {
                // When canceled, the reader is left to cancel()'s closeAsync. The underlying
                // response stream is still closed by run().
                if (!this.canceled) {
                    streamReader.close();
                    reader = null;
                }
            }
        }
        catch (ApiException e) {
            listener.onError(e.getMessage());
        }
        catch (IOException e) {
            FlapClient.log.error(e);
            listener.onError("Unexpected exception: " + e);
        }
        finally {
            listener = null;
        }
    }

}
