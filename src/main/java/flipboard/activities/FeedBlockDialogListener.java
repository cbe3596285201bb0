/*
 * Click handler that does not mute at once but builds and shows a confirmation dialog; confirming
 * runs FeedBlockDialogCallback, which performs the mute.
 */
package flipboard.activities;

import android.content.DialogInterface;

import flipboard.app.R;
import flipboard.gui.dialog.DialogBuilder;
import flipboard.model.FeedItem;
import flipboard.model.ConfigService;
import flipboard.util.Strings;

/** Asks for confirmation before muting an item's author without a section. */
final class FeedBlockDialogListener implements DialogInterface.OnClickListener {
    final FeedActivity activity;
    final ConfigService info;
    final FeedItem item;
    FeedBlockDialogListener(FeedActivity activity, FeedItem item, ConfigService info) {
        this.activity = activity;
        this.item = item;
        this.info = info;
    }
    @Override
    public void onClick(DialogInterface dialog, int id) {
        DialogBuilder builder = new DialogBuilder();
        builder.setTitle(R.string.mute_title);
        // The message template is filled with the author name first and the service name from info
        // second, so its placeholders must follow that order.
        builder.setMessage(
            Strings.format(
                activity.getResources().getString(R.string.mute_everywhere_message),
                item.getAuthorName(),
                info.getName())
        );
        builder.setNegativeButton(R.string.cancel_button);
        builder.setPositiveButton(R.string.mute_button);
        builder.setCallback(new FeedBlockDialogCallback(this));
        // The dialog fragment is shown under the tag mute, which FeedMuteDialogListener also uses.
        builder.show(activity.getSupportFragmentManager(), "mute");
    }
}
