package flipboard.activities;

/**
 * Defers ComposeActivity.access$000 on the stored activity until run() is called.
 */
final class ComposeStartRunnable implements Runnable {
	@Override
	public final void run() {
		ComposeActivity.access$000(activity);
	}

	ComposeStartRunnable(ComposeActivity composeactivity) {
		activity = composeactivity;
	}

	final ComposeActivity activity;
}
