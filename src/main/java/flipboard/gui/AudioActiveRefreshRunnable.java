/*
 * Posted to the main thread when audio becomes active, so the section view updates its page
 * states.
 */
package flipboard.gui;

final class AudioActiveRefreshRunnable implements Runnable {
    final AudioEventListener listener;

    AudioActiveRefreshRunnable(AudioEventListener audioEventListener) {
        listener = audioEventListener;
    }

    @Override
    public final void run() {
        this.listener.section.updatePageStates();
    }
}
