package flipboard.service;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;

import flipboard.io.ApiException;
import flipboard.model.StateResult;
import flipboard.util.DateFormatter;
import flipboard.util.ZipUtil;

/**
 * Reads or writes one typed piece of server-side state on its own thread. startGet() and
 * startPut() store the type, revision, listener and, for a put, the data, then start the thread.
 * perform() chooses get or put only by whether data is set. A put sends a deflated form body. The
 * response is handed to the subclass's parseResult(), and the result or an error string goes to
 * the listener.
 */
abstract class StateRequest extends FlapRequest2 {
    final FlapClient scheduler;
    protected ResultCallback listener;
    protected int revision;
    protected String type, data;

    StateRequest(FlapClient service, UserSession channel) {
        super(service, channel);
        this.scheduler = service;
    }

    /**
     * Each subclass decides how the response body becomes a StateResult. Returning null is
     * reported as an error.
     */
    protected abstract StateResult parseResult(InputStream stream) throws IOException;

    public final StateRequest startGet(String type, final int revision,
            ResultCallback listener) {
        this.type = type;
        this.revision = revision;
        this.listener = listener;
        start();
        return this;
    }

    public final StateRequest startPut(String type, String data, int revision,
            ResultCallback listener) {
        this.type = type;
        this.listener = listener;
        this.data = data;
        this.revision = revision;
        start();
        return this;
    }

    @Override
    protected final void perform() {
        // startGet() does not clear data, so a get on an instance whose data is already set would
        // run as a put.
        boolean put = data != null;
        final String path = "/v1/social/" + (put ? "put" : "get") + "State";
        // The flag before the revision pair is true for every put and for a get with a revision
        // above zero. For example, a get with revision 0 gives false, and revision 5 gives true.
        final String url = scheduler.buildUrl(path, channel,
                "type", type,
                put || revision > 0,
                "revision", revision);

        try {
            final HttpRequest req = put ? new HttpPost(url) : new HttpGet(url);
            req.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            if (put) {
                // The body "data=<encoded data>" is deflated before sending, and the header tells
                // the server to inflate it.
                req.setHeader("Content-Encoding", "deflate");
                String body = "data=" + DateFormatter.encode(data);
                ((HttpPost) req).setEntity(new ByteArrayEntity(ZipUtil.deflate(body
                        .getBytes())));
            }
            final HttpResponse response = scheduler.executeRequest(req);
            final StatusLine status = response.getStatusLine();
            // Statuses of 400 and above, other than 418, throw ApiException here. Otherwise the
            // stream is passed on to parseResult().
            final InputStream stream = openStream(req, response);
            if (status.getStatusCode() != 200) {
                this.listener.onError("Unexpected response from flap: " + status);
                return;
            }
            StateResult result = parseResult(stream);
            if (result == null) {
                this.listener.onError("null result from flap");
                return;
            }
            this.listener.onResult(result);
        }
        catch (ApiException e) {
            listener.onError(e.getMessage());
        }
        catch (IOException e) {
            FlapClient.log.error(e);
            listener.onError("unexpected exception: " + e);
        }
        finally {
            // Cleared on every path, so a finished request holds no listener.
            listener = null;
        }
    }

}
