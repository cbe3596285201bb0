/*
 * Sets the commentary callback's view to GONE, so the view also stops taking up layout space.
 */
package flipboard.gui;

import android.view.View;

final class HideViewRunnable implements Runnable {
    final CommentaryCallback owner;

    HideViewRunnable(CommentaryCallback commentaryCallback) {
        owner = commentaryCallback;
    }

    @Override
    public final void run() {
        owner.view.setVisibility(View.GONE);
    }
}
