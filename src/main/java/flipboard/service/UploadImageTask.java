/*
 * Uploads an image file as a chunked POST to /v1/social/imageURL and reports the outcome to a
 * ServiceCallback. startUpload stores the file, content type, dimensions, reserved value and
 * callback, then starts the request. perform sends width, height and reserved as query parameters
 * and streams the file as the body. It then reads a single status record: onSuccess is called only
 * when "success" is true, and every other outcome goes to onError. The callback is dropped in
 * finally.
 */
package flipboard.service;

import java.io.File;
import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.FileEntity;

import flipboard.io.ApiException;
import flipboard.json.ApiResponse;

public final class UploadImageTask extends FlapRequest2
{
    private File file;

    ServiceCallback callback;
    
    private int height;

    private long length;
    
    private int width;
    
    private String contentType;
    
    private String reserved;

    @Override
    protected final void perform()
    {
        // The width and height come from startUpload as given, and reserved is passed through as
        // its own query value.
        String url = service.buildUrl("/v1/social/imageURL", channel, "width", Integer.valueOf(width), "height", Integer.valueOf(height), "reserved", reserved);

        try {
            HttpPost request = new HttpPost(url);

            // FileEntity streams the file from disk with the caller's content type, sent chunked.
            FileEntity entity = new FileEntity(file, contentType);
            entity.setChunked(true);
            request.setEntity(entity);

            HttpResponse response = service.executeRequest(request);
            StatusLine statusLine = response.getStatusLine();

            // The stream is opened before the status is checked, so it is obtained for error
            // statuses too.
            StatusResponseReader reader = new StatusResponseReader(service, openStream(request, response));

            switch (statusLine.getStatusCode()) {
            case HttpStatus.SC_OK:
                ApiResponse resp = (ApiResponse) reader.readNext();
                if (resp != null) {
                    if (resp.getBoolean("success")) {
                        callback.onSuccess(resp);
                    } else {
                        // A false success flag reports the record's "errormessage" value.
                        callback.onError(resp.getString("errormessage"));
                    }
                } else {
                    callback.onError("Unexpected null response from flap");
                }
                break;

            default:
                callback.onError("Unexpected response from flap: " + statusLine);
                break;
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
            callback = null;
        }
    }

    UploadImageTask(FlapClient service, UserSession session) {
        super(service, session);
        this.service = service;
    }

    /**
     * Every field perform reads is set before start(); returns this.
     */
    public final UploadImageTask startUpload(String reserved, File file, String type, long length, int width, int height, ServiceCallback callback)
    {
        this.reserved = reserved;
        this.file = file;
        contentType = type;
        this.length = length;
        this.callback = callback;
        
        this.width = width;
        this.height = height;
        super.start();
        
        return this;
    }

    final FlapClient service;
}
