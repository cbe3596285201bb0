/*
 * Posted to the main thread when audio becomes inactive, so the section view updates its page
 * states.
 */
package flipboard.gui;

final class AudioInactiveRefreshRunnable implements Runnable {
    final AudioEventListener listener;

    AudioInactiveRefreshRunnable(AudioEventListener audioEventListener) {
        listener = audioEventListener;
    }

    @Override
    public final void run() {
        this.listener.section.updatePageStates();
    }
}
