/*
 * Follows the fetch states of an avatar image request and acts once, on the first state that is
 * neither Loading nor Paused. On Ready with a response, it writes the body to a cache file and
 * points the saved result Intent at that file. Then, on the main thread, it passes the Intent to
 * the activity's picture-result handler with the original request and result codes. Any other
 * final state, a null response or a failed write posts ShowErrorRunnable instead.
 */
package flipboard.activities;

import android.content.Intent;
import android.net.Uri;

import flipboard.io.FetchState;
import flipboard.io.ImageObserver;
import flipboard.io.ImageRequest;
import flipboard.io.LoadResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Watches the download of a remote picture chosen as avatar. Once it is ready the bytes are
 * stored in the cache dir and the picture result is handled again from that local file; a failed
 * download shows the error.
 */
final class RequestErrorCallback extends ImageObserver {
    final ChooseAvatarActivity activity;
    final Intent data;
    final int requestCode;
    final int resultCode;
    private boolean done;

    RequestErrorCallback(ChooseAvatarActivity activity, Intent data, int requestCode, int resultCode) {
        this.activity = activity;
        this.data = data;
        this.requestCode = requestCode;
        this.resultCode = resultCode;
    }

    @Override
    public void onEvent(Object request, Object state, Object response) {
        FetchState fetchState = (FetchState) state;
        // The done flag turns every event after the first final one into a no-op.
        if (this.done || fetchState == FetchState.Loading || fetchState == FetchState.Paused) {
            return;
        }
        this.done = true;
        ((ImageRequest) request).removeObserver(this);
        if (fetchState == FetchState.Ready && response != null) {
            try {
                // Every download writes to the same file name, so a later download replaces the
                // earlier file.
                File file = new File(this.activity.getCacheDir(), "avatar_download.jpg");
                FileOutputStream out = new FileOutputStream(file);
                try {
                    out.write(((LoadResponse) response).getBody());
                } finally {
                    out.close();
                }
                this.data.setData(Uri.fromFile(file));
                this.activity.flipboardManager.postToMain(new Runnable() {
                    public void run() {
                        activity.dismissProgressDialog();
                        ChooseAvatarActivity.handlePictureResultFor(activity, requestCode, resultCode, data);
                    }
                });
                // Returning here skips the error post below; this line is reached only when the
                // file was written.
                return;
            } catch (IOException e) {
                FlipboardActivity.activityLog.logThrowable(e);
            }
        }
        this.activity.flipboardManager.postToMain(new ShowErrorRunnable(this));
    }
}
