/*
 * Loads the service's current track into its player on a task thread. It clears the player without
 * notifying, and on old Android versions it first resolves the url's redirect. If the service was
 * stopped in the meantime it releases and quits; otherwise it sets the source and starts
 * asynchronous preparation.
 */
package flipboard.service.audio;

import android.media.AudioManager;
import android.os.Build;

import flipboard.util.Log;

import java.io.IOException;

final class PrepareTask implements Runnable {
    final MediaPlayerService service;

    PrepareTask(MediaPlayerService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        service.player.clear(false);
        service.player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        String url = service.currentTrack.url;
        String resolvedUrl = null;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            // Pre-Honeycomb: resolve the final url before handing it to the player
            try {
                MediaPlayerService service = this.service;
                resolvedUrl = MediaPlayerService.resolveRedirect(service.currentTrack.url);
            } catch (IOException ex) {
                Log.errorLogger.error(ex);
            }
        }

        // Checked after the slow redirect lookup, so a stop that arrived during it is not followed
        // by loading.
        synchronized(service) {
            if (service.stopped) {
                service.stopAndRelease(true);
                return;
            }
        }

        try {
            if (resolvedUrl != null) {
                // The player keeps the original url as its data source url while reading from the
                // resolved one.
                service.player.setSource(url, resolvedUrl);
            } else {
                service.player.setDataSource(url);
            }

            service.player.prepareAsync();
        } catch (Exception ex) {
            Log.errorLogger.error(ex);
            // A failure while setting the source or starting preparation goes through the
            // service's own error handler with a fixed code.
            service.onError(service.player, 8800001, 0);
        }

    }
}
