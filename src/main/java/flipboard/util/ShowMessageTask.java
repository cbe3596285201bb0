/*
 * Posted by SocialHelper.performLike to show the service's like message as a toast on the activity
 * and move that toast to the top centre of the screen.
 */
package flipboard.util;

import android.view.Gravity;
import android.view.View;

import flipboard.activities.FlipboardActivity;
import flipboard.gui.MessageToast;

final class ShowMessageTask implements Runnable {
    final FlipboardActivity activity;
    final String message;

    ShowMessageTask(FlipboardActivity flipboardActivity, String str) {
        this.activity = flipboardActivity;
        this.message = str;
    }

    @Override
    public final void run() {
        MessageToast messageToast = this.activity.getToaster();
        // The toast is shown first and its gravity set afterwards.
        messageToast.showIconMessage(0, this.message);
        View contentView = this.activity.getContentView();
        // Without a content view the toast keeps its default position.
        if (contentView != null) {
            // The offset is a sixth of the content height, so 1200px gives 200px.
            messageToast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, contentView.getHeight() / 6);
        }
    }
}
