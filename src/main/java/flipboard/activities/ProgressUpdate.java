package flipboard.activities;

/**
 * Shows the audio position read by AudioPlayerProgressTask, on the main thread.
 */
final class ProgressUpdate implements Runnable {
    final AudioPlayerProgressTask task;
    final long time;
    final long total;

    ProgressUpdate(AudioPlayerProgressTask task, long time, long total) {
        this.task = task;
        this.time = time;
        this.total = total;
    }

    @Override
    public void run() {
        this.task.activity.showProgress(this.time, this.total);
    }
}
