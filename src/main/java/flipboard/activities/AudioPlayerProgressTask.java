package flipboard.activities;

import java.util.TimerTask;

/**
 * A {@link TimerTask} that loads the audio if it isn't prepared yet, else posts the
 * current progress, rounded down to whole seconds.
 */
final class AudioPlayerProgressTask extends TimerTask {
    final AudioPlayerActivity activity;
    AudioPlayerProgressTask(AudioPlayerActivity activity) {
        this.activity = activity;
    }
    @Override
    public void run() {
        if (!activity.prepared) {
            // Until the player is prepared, each tick tries to load the audio instead.
            activity.loadAudio();
        } else {
            // Integer division drops the milliseconds, e.g. 61750 ms becomes 61000 ms.
            final long time = activity.player.getCurrentPosition() / 1000 * 1000;
            final long total = activity.player.getDuration() / 1000 * 1000;
            activity.flipboardManager.postToMain(new ProgressUpdate(this, time, total));
        }
    }
}
