package flipboard.activities;

final class FirstRunBuildRunnable implements Runnable {
    final FirstRunActivity activity;
    FirstRunBuildRunnable(FirstRunActivity activity) {
        this.activity = activity;
    }
    @Override
    public void run() {
        // Builds recommended categories through the activity's static helper when run.
        FirstRunActivity.buildRecommendedCategories(activity);
    }
}
