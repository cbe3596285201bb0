package flipboard.activities;

/**
 * No built section returned any content: tells the user, through the first-run alert.
 */
final class FirstRunFailureRunnable implements Runnable {
    final FirstRunTocObserver observer;

    FirstRunFailureRunnable(FirstRunTocObserver observer) {
        this.observer = observer;
    }

    @Override
    public void run() {
        this.observer.activity.showNextStep();
    }
}
