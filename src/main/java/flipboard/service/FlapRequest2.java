/*
 * Base for request threads that each make one call to the flap service. A subclass stores its
 * inputs and calls start(), and run() then lowers the thread priority, calls perform() and logs
 * anything it throws. perform() gets its response body from openStream(), which also copies the
 * server-reported country code into the client and the saved preferences and turns error statuses
 * into ApiException. run() closes the stream openStream() returns once perform() ends.
 */
package flipboard.service;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.Header;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;

import android.os.Process;

import flipboard.io.ApiException;
import flipboard.io.Connectivity;
import flipboard.util.Log;

public abstract class FlapRequest2 extends Thread {
    final FlapClient service;
    final UserSession channel;
    private InputStream stream;

    protected FlapRequest2(FlapClient service, UserSession channel) {
        this.service = service;
        this.channel = channel;
        // Each construction takes the next value of the client's shared counter, giving thread
        // names such as flap-0 and flap-1.
        setName("flap-" + service.threadCounter++);
    }

    protected abstract void perform();

    protected final InputStream openStream(HttpRequest req, HttpResponse res) throws IOException {
        // update region with server's view
        Header geo = res.getLastHeader("X-Flipboard-GEOIP_COUNTRY_CODE");
        // A header that differs from the cached code, or that arrives when no code is cached, is
        // lowercased and stored both on the client and in preferences.
        if (geo != null && (service.countryCode == null || !service.countryCode
                .equals(geo.getValue()))) {
            String cc = geo.getValue().toLowerCase();
            service.countryCode = cc;
            FlipboardManager.instance.prefs.edit().putString("country_code", cc)
                    .commit();
        }
        else if (geo == null && service.countryCode != null) {
            FlipboardManager.instance.prefs.edit().remove("country_code").commit();
            service.countryCode = null;
        }

        // responses without a body get the shared empty stream
        switch (res.getStatusLine().getStatusCode()) {
            case 204:
            case 205:
            case 304:
                stream = FlapClient.EMPTY_STREAM;
                break;
            default:
                stream = Connectivity.instance.wrap(req, res);
                break;
        }
        // an error status (418, maintenance, is the callers' to handle) fails with the server's text
        int code = res.getStatusLine().getStatusCode();
        // The first line of the body becomes the exception message, or the status line if the body
        // is empty. The stream is already stored, so run() still closes it.
        if (code >= 400 && code != 418) {
            String text = new BufferedReader(new InputStreamReader(stream, "UTF-8")).readLine();
            throw new ApiException(text != null ? text : String.valueOf(res.getStatusLine()));
        }

        return stream;
    }

    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        try {
            perform();
        }
        catch (Throwable t) {
            Log.errorLogger.error(t);
        }
        finally {
            try {
                // The shared empty stream is left open because every bodiless response reuses it.
                if (stream != null && stream != FlapClient.EMPTY_STREAM)
                    stream.close();
            }
            catch (IOException e) {
            }
        }
    }

    /**
     * Returns false to report that nothing was stopped. ShareListsRequest overrides this.
     */
    public boolean cancel() {
        FlapClient.log.debug("Don't know how to cancel this request: %s", getClass().getName());
        return false;
    }

}
