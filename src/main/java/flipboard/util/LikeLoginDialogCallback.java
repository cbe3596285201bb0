/*
 * Handles the login prompt that toggleLike shows when the user likes an item on a service they
 * have no account for. Declining or dismissing the dialog sets the item to not liked. Accepting
 * opens the service login screen and hands its result to LikeLoginResultListener, which reads this
 * object's fields to finish the like or revert it.
 */
package flipboard.util;

import android.content.Intent;
import android.support.v4.app.DialogFragment;

import flipboard.activities.FlipboardActivity;
import flipboard.activities.ServiceLoginActivity;
import flipboard.gui.dialog.DialogListener;
import flipboard.model.ConfigService;
import flipboard.model.FeedItem;
import flipboard.service.Section;

final class LikeLoginDialogCallback extends DialogListener {
    final FeedItem item;
    final boolean like;
    final FlipboardActivity activity;
    final ConfigService serviceInfo;
    final Section section;

    LikeLoginDialogCallback(FeedItem feedItem, FlipboardActivity flipboardActivity, ConfigService serviceInfo, Section section) {
        this.item = feedItem;
        // Fixed to true, since toggleLike builds this callback in its like branch; the reverts
        // below therefore always set liked to false.
        this.like = true;
        this.activity = flipboardActivity;
        this.serviceInfo = serviceInfo;
        this.section = section;
    }

    @Override
    public final void onNegativeButton(DialogFragment dialog) {
        // With like fixed at true this marks the item as not liked.
        this.item.setLiked(!this.like);
    }

    @Override
    public final void onPositiveClick(DialogFragment dialog) {
        Intent intent = new Intent(this.activity, ServiceLoginActivity.class);
        // The login screen picks the service by its id, and viewSectionAfterSuccess is passed as
        // false.
        intent.putExtra("service", this.serviceInfo.id);
        intent.putExtra("viewSectionAfterSuccess", false);
        // Request code 201 keeps this result apart from the share login flow, which uses 0.
        this.activity.startActivityWithCallback(intent, 201, new LikeLoginResultListener(this));
    }

    @Override
    public final void onCancel(DialogFragment dialog) {
        // Dismissing the dialog behaves the same as the negative button.
        this.item.setLiked(!this.like);
    }
}
