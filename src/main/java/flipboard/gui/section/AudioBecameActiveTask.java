package flipboard.gui.section;

/**
 * Posted to the main thread by AudioStateListener when audio becomes active; it refreshes the
 * fragment's audio icon.
 */
final class AudioBecameActiveTask implements Runnable {
    final AudioStateListener listener;

    AudioBecameActiveTask(AudioStateListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        this.listener.fragment.updateAudioIcon();
    }
}
