/*
 * Observer on the tablet's audio player that reports playback to the flipmag page and shows toasts
 * on player errors. The prepared, started, paused and stopped states each become a call to a
 * matching FLAudio JavaScript function in the web view, passed the quoted source URL. A player
 * error shows either a no-network or a general audio error message, and only when the hosting
 * context is a resumed FlipboardActivity.
 */
package flipboard.gui.item;

import flipboard.activities.FlipboardActivity;
import flipboard.app.StringIds;
import flipboard.gui.MessageToast;
import flipboard.io.Connectivity;
import flipboard.service.audio.AudioEvent;
import flipboard.service.audio.PlayerState;
import flipboard.util.Observer;
import flipboard.util.Strings;

import org.json.JSONObject;

/**
 * Handle callbacks for audio player events sent to this flipmag page.
 */
final class AudioPlaybackListener implements Observer {
    final FlipmagWebViewClient flipmag;

    AudioPlaybackListener(FlipmagWebViewClient flipmag, String sourceUrl) {
        this.flipmag = flipmag;
        this.sourceUrl = sourceUrl;
    }

    /**
     * The audio URL given when this listener was created; it is reported to the page for every
     * state change.
     */
    final String sourceUrl;

    private static String jsString(String value) {
        return JSONObject.quote(value).replace("%", "\\u0025");
    }

    @Override
    public final void onEvent(Object observable, Object o, Object arg) {
        switch ((AudioEvent) o) {
        case PLAYERSTATE_CHANGED:
            PlayerState playerState = (PlayerState) arg;
            // Player states other than these four send nothing to the page.
            switch (playerState) {
            case PREPARED:
                flipmag.tablet.webView.loadUrl(
                        Strings.format("javascript:FLAudioBufferingDidStart(%s);",
                        jsString(sourceUrl)));
                break;
            case STARTED:
                flipmag.tablet.webView.loadUrl(
                        Strings.format("javascript:FLAudioPlaybackDidStart(%s);",
                        jsString(sourceUrl)));
                break;
            case PAUSED:
                flipmag.tablet.webView.loadUrl(
                        Strings.format("javascript:FLAudioPlaybackDidPause(%s);",
                        jsString(sourceUrl)));
                break;
            case STOPPED:
                flipmag.tablet.webView.loadUrl(
                        Strings.format("javascript:FLAudioPlaybackDidFinish(%s);",
                        jsString(sourceUrl)));
                break;
            }
            break;
        case PLAYER_ERROR:
            // The toast needs a FlipboardActivity in the foreground, so errors on any other
            // context or on a paused activity are dropped silently.
            if (flipmag.tablet.getContext() instanceof FlipboardActivity) {
                FlipboardActivity activity = (FlipboardActivity) flipmag.tablet.getContext();
                if (activity.isResumed()) {
                    if (!Connectivity.instance.isConnected()) {
                        // No network connection
                        MessageToast.showMessage(activity, flipmag.tablet.getContext().getString(StringIds.audioErrorNoNetwork));
                    } else {
                        MessageToast.showMessage(activity, flipmag.tablet.getContext().getString(StringIds.audioError));
                    }
                }
            }
            // PLAYER_ERROR runs on into this empty default, so every event ends at the call below.
            default:
        }
        FlipmagDetailViewTablet.doNothing();
    }
}
