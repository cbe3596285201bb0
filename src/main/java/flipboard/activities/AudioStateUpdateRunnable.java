package flipboard.activities;

import flipboard.service.Account;
import flipboard.service.FlipboardManager;

/**
 * Updates the like check box for the current item.
 */
final class AudioStateUpdateRunnable implements Runnable {
    final AudioPlayerActivity activity;

    AudioStateUpdateRunnable(AudioPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Set up the like button
        Account account = FlipboardManager.instance.getUser()
                .findAccount(activity.feedItem.socialKey);
        // The box is checked only if the user has an account for the item's socialKey and the item
        // is liked.
        boolean liked = (account != null && activity.feedItem.isLiked());

        // likeCheckBox may be null; then nothing is updated.
        if (activity.likeCheckBox != null) {
            activity.likeCheckBox.setChecked(liked);
        }
    }
}
