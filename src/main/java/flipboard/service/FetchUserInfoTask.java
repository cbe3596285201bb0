/*
 * Fetches the "user" state at a given revision from /v1/flipboard/userInfo and delivers it to a
 * ResultCallback. startFetch stores the callback and revision, then starts the request; perform
 * reads one record through a lenient UserInfoReader. From the first state entry's meta values it
 * copies "tocSectionPages" onto the UserInfo before handing it to onResult. Every failure path,
 * including a null record, bad status, ApiException or IOException, ends in onError, and the
 * callback is dropped in finally.
 */
package flipboard.service;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.protocol.HTTP;

import flipboard.io.ApiException;
import flipboard.model.UserInfo;
import flipboard.model.UserStateEntry;
import flipboard.model.UserStateMeta;

final class FetchUserInfoTask extends FlapRequest2
{
    protected ResultCallback callback;

    private int revision;

    @Override
    protected final void perform()
    {
        // Query parameters ask for the "user" state and pass the stored revision.
        String url = service.buildUrl("/v1/flipboard/userInfo", channel, "states", "user", "revisions", Integer.valueOf(revision));

        try {
            HttpRequest request = new HttpGet(url);

            request.setHeader(HTTP.CONTENT_TYPE, "application/x-www-form-urlencoded;charset=UTF-8");

            HttpResponse response = service.executeRequest(request);
            StatusLine statusLine = response.getStatusLine();
            // The reader is built before the status is checked, so the stream is opened for error
            // statuses too.
            ObjectStreamReader reader = new UserInfoReader(this, openStream(request, response));
            switch (statusLine.getStatusCode()) {
            case HttpStatus.SC_OK:
                UserInfo userInfo = (UserInfo)reader.readNext();

                // A null record is logged and reported to the callback through onError.
                if (userInfo == null) {
                    FlapClient.log.warning("NULL result from flap: %T", Integer.valueOf(1));
                    callback.onError("NULL result from flap");
                    return;
                }

                List pages = null;
                // Only the first entry is consulted; a null or empty entries list leaves pages
                // null.
                UserStateEntry firstEntry = (userInfo.entries == null || userInfo.entries.size() <= 0) ? null : userInfo.entries.get(0);
                if (firstEntry != null) {
                    UserStateMeta meta = firstEntry.meta;
                    if (meta != null && meta.values != null) {
                        pages = (List) meta.values.get("tocSectionPages");
                    }
                }
                // setTocSectionPages is called only when the meta held that key, so otherwise the
                // parsed value is left as it is.
                if (pages != null) {
                    userInfo.setTocSectionPages(pages);
                }
                callback.onResult(userInfo);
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

    public final FetchUserInfoTask startFetch(int revision, ResultCallback callback)
    {
        this.callback = callback;
        this.revision = revision;
        super.start();
        return this;
    }

    FetchUserInfoTask(FlapClient service, UserSession session)
    {
        super(service, session);
        this.service = service;
    }

    final FlapClient service;
}
