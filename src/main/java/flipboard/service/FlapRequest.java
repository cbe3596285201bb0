/*
 * Sends a GET to the URL a subclass supplies through getUrl and reads one FlapResponse from the
 * body with a FlapResponseReader. It reports that response to callback as a result, a status code,
 * maintenance or an error. cancel may run on another thread: it marks the request canceled and
 * closes the reader asynchronously. If perform sees the flag after reading, it reports an error
 * instead of the result. callback is cleared when perform ends, so it must be set again before
 * each call.
 */
package flipboard.service;

import flipboard.io.ApiException;
import flipboard.model.FlapResponse;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;

abstract class FlapRequest extends FlapRequest2 {
  FlapCallback callback;
  ObjectStreamReader reader;
  final FlapClient client;
  boolean canceled;
  long startTime;

  FlapRequest(FlapClient client, UserSession user) {
    super(client, user);
    this.client = client;
  }

  protected abstract String getUrl();

  @Override
  protected final void perform() {
    assert callback != null;
    startTime = System.currentTimeMillis();
    String url = getUrl();
    FlapClient.log.d("flap request %s", url);

    try {
      try {
        HttpGet get = new HttpGet(url);
        get.setHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
        HttpResponse response = client.executeRequest(get);
        StatusLine statusLine = response.getStatusLine();
        int statusCode = statusLine.getStatusCode();
        ObjectStreamReader streamReader = new FlapResponseReader(this, openStream(get, response));
        reader = streamReader;

        switch (statusCode) {
          case 200:
          try {
            FlapResponse flapResponse = (FlapResponse) streamReader.readNext();
            if (flapResponse == null) {
              callback.onError("Unexpected null response from flap");
            } else if (canceled) {
              callback.onError("request was canceled");
            } else if (flapResponse.success) {
              // Passes on the result payload, or the whole response when the result is null.
              callback.onResult(flapResponse.result != null ? flapResponse.result : flapResponse);
            } else {
              // A missing error message is reported as an empty string.
              callback.onStatus(flapResponse.errorCode, flapResponse.errorMessage != null ? flapResponse.errorMessage : "");
            }
          } finally {
            // Closes the reader here only if cancel has not already closed and cleared it. The
            // lock keeps perform and cancel from both closing it.
            synchronized (this) {
              if (!canceled) {
                reader.close();
                reader = null;
              }
            }
          }
          break;
          // An HTTP 418 status is routed to onMaintenance.
          case 418:
          callback.onMaintenance();
          break;
          default:
          callback.onError("Unexpected response from flap: " + statusLine);
        }

      } catch (ApiException e) {
        callback.onError(e.getMessage());
      } catch (IOException e) {
        FlapClient.log.error(e);
        callback.onError("unexpected exception: " + e);
      }
    } finally {
      callback = null;
    }
  }

  @Override
  public synchronized boolean cancel() {
    // Returns false before a reader exists or after an earlier cancel.
    if (canceled || reader == null) {
      return false;
    } else {
      canceled = true;
      reader.closeAsync();
      reader = null;
      return true;
    }
  }
}
