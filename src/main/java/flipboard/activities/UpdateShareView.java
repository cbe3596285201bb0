/*
 * Runnable that clears the compose text in the fragment's current view when run.
 */
package flipboard.activities;

final class UpdateShareView implements Runnable {
    final ComposeFragment activity;

    UpdateShareView(ComposeFragment activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.clearComposeText(this.activity.getView());
    }
}
