/*
 * Downloads one file over HTTP into a local cache file and reports the outcome to a FlapListener.
 * startDownload stores the URL, cache file, listener and resolve flag, then calls start(); perform
 * reads those fields. perform sends a GET that is made conditional on the cache file's
 * modification time, then acts on the status. A 304 touches the file, a 200 streams the body into
 * a ".new" file and renames it over the cache, a 418 is reported as a failure, and anything else
 * as a notice. The listener is dropped in the finally block, so it gets at most one outcome per
 * perform.
 */
package flipboard.service;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.protocol.HTTP;

import flipboard.io.ApiException;

final class DownloadTask extends FlapRequest2
{
    /**
     * Receives exactly one of onResult, onFailure or onNotice per run; it is set to null once
     * perform ends.
     */
    FlapListener callback;
    
    String url;
    
    /**
     * When true, url is passed through service.buildStaticFileUrl with the channel instead of
     * being requested as given.
     */
    boolean resolveUrl;
    
    /**
     * Its modification time drives the If-Modified-Since header, and it is replaced only after a
     * complete 200 body has been written.
     */
    File cacheFile;
    
    @Override
    protected final void perform()
    {
        String flapUrl = url;
        if (resolveUrl) {
            flapUrl = service.buildStaticFileUrl(url, channel);
        }

        try {
            HttpGet uriRequest = new HttpGet(flapUrl);
            uriRequest.setHeader(HTTP.CONTENT_TYPE,
                "application/x-www-form-urlencoded;charset=UTF-8");

            // lastModified returns 0 when the file does not exist, so the first download is sent
            // without a conditional header.
            long lastMod = cacheFile.lastModified();
            if (lastMod > 0) {
                // HTTP dates use English names and GMT regardless of the device settings
                SimpleDateFormat fmt =
                    new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
                fmt.setTimeZone(TimeZone.getTimeZone("GMT"));
                uriRequest.setHeader("If-Modified-Since",
                    fmt.format(new Date(lastMod)));
            }
            HttpResponse response = service.executeRequest(uriRequest);
            StatusLine statusLine = response.getStatusLine();
            
            // The body goes to a sibling "<cache>.new" file first, so an IOException while copying
            // leaves the existing cache file in place.
            File tempFile = new File(cacheFile.toString() + ".new");
            // The stream is opened before the status is checked, so it is obtained for 304, 418
            // and other responses as well.
            InputStream inputStream = openStream(uriRequest, response);
            
            switch (statusLine.getStatusCode()) {
            case HttpStatus.SC_NOT_MODIFIED:
                // false tells the listener nothing new was fetched, and resetting the modification
                // time to now makes the next request ask only for changes after this check.
                callback.onResult(false);
                cacheFile.setLastModified(System.currentTimeMillis());
                break;

            case HttpStatus.SC_OK:
                FileOutputStream outputStream = new FileOutputStream(tempFile);
                try {
                    byte[] b = new byte[1024];
                    int read = 0;

                    // The loop ends when read returns -1 at end of stream, and also on a
                    // zero-length read.
                    while ((read = inputStream.read(b, 0, b.length)) > 0) {
                        outputStream.write(b, 0, read);
                    }
                } finally {
                    outputStream.close();
                }

                // The old copy is removed before the rename moves the new file into its place.
                if (cacheFile.exists()) {
                    cacheFile.delete();
                }
                if (tempFile.renameTo(cacheFile)) {
                    callback.onResult(true);
                } else {
                    callback.onNotice("couldn't rename " + tempFile + " to "
                        + cacheFile);
                }
                break;

            // A 418 status uses the last X-Flipboard-Reason header as the failure message, or a
            // maintenance message when that header is absent.
            case 418:
                 Header header = response.getLastHeader("X-Flipboard-Reason");
                 callback.onFailure(header == null ? "service down for maintenance" : header.getValue());
                 break;
                
            default:
                callback.onNotice("unexpected http response: "
                    + statusLine.getStatusCode());
                break;
            }
        }
        catch (ApiException e) {
            callback.onNotice(e.getMessage());
        }
        catch (IOException e) {
            FlapClient.log.error(e);
            callback.onNotice("unexpected exception: " + e);
        }
        finally {
            callback = null;
        }
    }
    
    /**
     * All four fields must be set before start() because perform reads them. Returns this so the
     * caller can keep the task.
     */
    public final DownloadTask startDownload(String url, File cacheFile, FlapListener callback, boolean resolveUrl) {
        this.url = url;
        this.cacheFile = cacheFile;
        this.callback = callback;
        this.resolveUrl = resolveUrl;
        start();
        return this;
    }
    
    DownloadTask(FlapClient service, UserSession session) {
        super(service, session);
        this.service = service;
    }

    final FlapClient service;
}
