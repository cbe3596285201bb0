package flipboard.activities;

/**
 * Defers ComposeActivity.callSuperOnBackPressed on the stored activity until run() is called.
 */
final class ComposeStartRunnable implements Runnable {
	@Override
	public final void run() {
		ComposeActivity.callSuperOnBackPressed(activity);
	}

	ComposeStartRunnable(ComposeActivity composeactivity) {
		activity = composeactivity;
	}

	final ComposeActivity activity;
}
