/*
 * Turns audio player events into JavaScript callbacks in the flipmag web view, each tagged with
 * the escaped audio URL it was created for. State changes map to the page's playback and buffering
 * hooks, and player errors show a toast. After every event the detail view's snapshot for page 0
 * is refreshed.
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

final class AudioPlaybackListener2 implements Observer {
    final FlipmagDetailClient outer;
    final String url;

    AudioPlaybackListener2(FlipmagDetailClient client, String s) {
        this.outer = client;
        // The URL is escaped once here because every callback splices it into a double-quoted
        // JavaScript string.
        this.url = jsEscape(s);
    }

    private static String jsEscape(String s) {
        if (s == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || ":/._-?=&".indexOf(c) >= 0) {
                sb.append(c);
            } else {
                sb.append("\\u").append(Integer.toHexString(c | 0x10000).substring(1));
            }
        }
        return sb.toString();
    }

    @Override
    public final void onEvent(Object source, Object event, final Object obj) {
        switch ((AudioEvent) event) {
            case PLAYERSTATE_CHANGED:
                // Only these four states reach the page; any other player state just falls through
                // to the snapshot refresh.
                switch ((PlayerState) obj) {
                    case STOPPED:
                        this.outer.detailView.flipmagWebView.loadUrl(Strings.format("javascript:FLAudioPlaybackDidFinish(\"%s\");", this.url));
                        break;
                    case PAUSED:
                        this.outer.detailView.flipmagWebView.loadUrl(Strings.format("javascript:FLAudioPlaybackDidPause(\"%s\");", this.url));
                        break;
                    case STARTED:
                        this.outer.detailView.flipmagWebView.loadUrl(Strings.format("javascript:FLAudioPlaybackDidStart(\"%s\");", this.url));
                        break;
                    case PREPARED:
                        this.outer.detailView.flipmagWebView.loadUrl(Strings.format("javascript:FLAudioBufferingDidStart(\"%s\");", this.url));
                        break;
                    default:
                        break;
                }
                break;
            case PLAYER_ERROR:
                // The toast is shown only when the view's context is a FlipboardActivity that is
                // resumed, and the text is chosen by whether the network is connected.
                if ((this.outer.detailView.getContext() instanceof FlipboardActivity) && ((FlipboardActivity) this.outer.detailView.getContext()).isResumed()) {
                    if (!Connectivity.instance.isConnected()) {
                        MessageToast.showMessage((FlipboardActivity) this.outer.detailView.getContext(), this.outer.detailView.getContext().getString(StringIds.noNetworkConnection));
                    } else {
                        MessageToast.showMessage((FlipboardActivity) this.outer.detailView.getContext(), this.outer.detailView.getContext().getString(StringIds.audioPlaybackFailed));
                    }
                }
                break;
            default:
                break;
        }
        // Runs for every event type, including ones that loaded no script.
        this.outer.detailView.updateSnapshot(0);
    }
}
