/*
 * Receives the binding result for AudioManager2. On connect it takes the service from the
 * ServiceBinder, registers the manager as its observer, signals foreground and replays any
 * pendingRequest, then tells observers AUDIO_BECAME_ACTIVE. On disconnect it clears the service
 * and tells them AUDIO_BECAME_INACTIVE.
 */
package flipboard.service.audio;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import flipboard.util.Log;

final class AudioServiceConnection implements ServiceConnection {
    final AudioManager2 manager;

    AudioServiceConnection(AudioManager2 manager) {
        this.manager = manager;
    }

    @Override
    public final void onServiceConnected(ComponentName component, IBinder binder) {
        this.manager.playerService = ((ServiceBinder) binder).getService();
        this.manager.playerService.addObserver(this.manager);
        manager.playerService.onAppForeground();
        if (manager.pendingRequest != null) {
            // A request with no action only restores the item and section, without starting
            // playback.
            if (manager.pendingRequest.action == null && manager.pendingRequest.isItemRequest) {
                manager.playerService.setItem(manager.pendingRequest.item, manager.pendingRequest.section);
            } else if (manager.pendingRequest.action != null) {
                // Reference comparison matches here because every action is assigned from a string
                // literal in AudioManager2.
                if (manager.pendingRequest.action == "play") {
                    if (manager.pendingRequest.isItemRequest) {
                        // playerService is already set, so playItem and playStream go straight to
                        // the service instead of storing another request.
                        manager.playItem(manager.pendingRequest.item, manager.pendingRequest.section, manager.pendingRequest.referrer);
                    } else {
                        manager.playStream(manager.pendingRequest.url, manager.pendingRequest.title, manager.pendingRequest.artist, manager.pendingRequest.referrer);
                    }
                } else if (manager.pendingRequest.isItemRequest) {
                    manager.playerService.setItem(manager.pendingRequest.item, manager.pendingRequest.section);
                    if (manager.pendingRequest.action == "next") {
                        manager.skipForward();
                    } else {
                        manager.skipBack();
                    }
                }
            }

            // Cleared after replay so a later connect doesn't repeat it.
            manager.pendingRequest = null;
        } else if (manager.getCurrentSong() == null) {
            Log.errorLogger.error("bound to MediaPlayerService but no song loaded and no song to play");
            manager.playerService.stopService(manager.serviceIntent);
        }

        manager.notifyObservers(AudioEvent.AUDIO_BECAME_ACTIVE, null);
    }

    @Override
    public final void onServiceDisconnected(ComponentName component) {
        this.manager.playerService = null;
        this.manager.notifyObservers(AudioEvent.AUDIO_BECAME_INACTIVE, null);
    }
}
