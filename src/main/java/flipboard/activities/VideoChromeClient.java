/*
 * Chrome and media player callbacks for the video screen, mostly left at defaults. onInfo returns
 * false, leaving info events to default handling. onError returns true, so the player treats
 * errors as handled and does not then call onCompletion, which does nothing anyway.
 */
package flipboard.activities;

import android.media.MediaPlayer;
import android.view.View;
import android.webkit.WebChromeClient;

final class VideoChromeClient extends WebChromeClient implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener {
    final VideoActivity activity;

    VideoChromeClient(VideoActivity videoActivity) {
        activity = videoActivity;
    }

    @Override
    public final boolean onInfo(MediaPlayer mediaPlayer, int what, int extra) {
        return false;
    }

    @Override
    public final void onCompletion(MediaPlayer mediaPlayer) {
    }

    @Override
    public final boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        return true;
    }

    @Override
    public final void onShowCustomView(View view, CustomViewCallback customViewCallback) {
        super.onShowCustomView(view, customViewCallback);
    }
}
