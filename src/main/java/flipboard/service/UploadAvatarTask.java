/*
 * Uploads avatar image bytes as a chunked POST to /v1/flipboard/uploadImage with type "Avatar" and
 * reports the outcome to a ServiceCallback. startUpload stores the data, content type and
 * callback, then starts the request. perform reads a single status record with
 * StatusResponseReader. Only a record whose "success" flag is true reaches onSuccess; a false
 * flag, a null record, a bad status or an exception reaches onError. The callback is dropped in
 * finally.
 */
package flipboard.service;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;

import flipboard.io.ApiException;
import flipboard.json.ApiResponse;

final class UploadAvatarTask extends FlapRequest2
{
    private long length;
    
    private byte[] imageData;
    
    private String contentType;

    ServiceCallback callback;

    @Override
    protected final void perform()
    {
        String url = service.buildUrl("/v1/flipboard/uploadImage", channel, "type", "Avatar");

        try {
            HttpPost request = new HttpPost(url);
            

            // The byte array is sent with the caller's content type using chunked transfer
            // encoding, so no Content-Length is sent.
            ByteArrayEntity entity = new ByteArrayEntity(imageData);
            entity.setContentType(contentType);
            entity.setChunked(true);
            request.setEntity(entity);

            HttpResponse response = service.executeRequest(request);
            StatusLine statusLine = response.getStatusLine();

            // The reader is opened before the status check, so the stream is obtained for error
            // statuses as well.
            StatusResponseReader reader = new StatusResponseReader(service, openStream(request,
                response));

            switch (statusLine.getStatusCode()) {
            case HttpStatus.SC_OK:
                ApiResponse resp = (ApiResponse) reader.readNext();
                if (resp != null) {
                    if (resp.getBoolean("success")) {
                        callback.onSuccess(resp);
                    } else {
                        // A record whose success flag is false gives its "errormessage" value as
                        // the error text.
                        callback.onError(resp.getString("errormessage"));
                    }
                } else {
                    callback.onError("Unexpected null response from flap");
                }
                break;

            default:
                callback.onError("Unexpected response from flap: "
                    + statusLine);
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
    
    UploadAvatarTask(FlapClient service, UserSession session) {
        super(service, session);
        this.service = service;
    }

    /**
     * data, type and callback must be set before start() because perform reads them; returns this.
     */
    public final UploadAvatarTask startUpload(byte[] data, String type, long size, ServiceCallback callback)
    {
        imageData = data;
        contentType = type;
        length = size;
        this.callback = callback;
        super.start();
        return this;
    }

    final FlapClient service;
}
