package flipboard.gui.section;

/**
 * Posted to the main thread by AudioStateListener when audio becomes inactive; it refreshes the
 * fragment's audio icon.
 */
final class AudioBecameInactiveTask implements Runnable {
    final AudioStateListener listener;

    AudioBecameInactiveTask(AudioStateListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        this.listener.fragment.updateAudioIcon();
    }
}
