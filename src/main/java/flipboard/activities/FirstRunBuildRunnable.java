package flipboard.activities;

final class FirstRunBuildRunnable implements Runnable {
    final FirstRunActivity activity;
    FirstRunBuildRunnable(FirstRunActivity activity) {
        this.activity = activity;
    }
    @Override
    public void run() {
        // Builds the user's sections from the chosen categories.
        activity.buildFlipboard();
    }
}
