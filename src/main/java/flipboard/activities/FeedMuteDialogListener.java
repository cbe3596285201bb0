/*
 * Builds the confirmation dialog for a mute scoped to the current section; confirming runs
 * FeedMuteDialogCallback, which performs the mute.
 */
package flipboard.activities;

import android.content.DialogInterface;

import flipboard.app.R;
import flipboard.gui.dialog.DialogBuilder;
import flipboard.model.FeedItem;
import flipboard.model.ConfigService;
import flipboard.util.Strings;

/**
 * Asks for confirmation before muting an item's author in the current section.
 */
final class FeedMuteDialogListener implements DialogInterface.OnClickListener {
    final FeedActivity activity;
    final ConfigService info;
    final FeedItem item;
    FeedMuteDialogListener(FeedActivity activity, FeedItem item, ConfigService info) {
        this.activity = activity;
        this.item = item;
        this.info = info;
    }
    @Override
    public void onClick(DialogInterface dialog, int id) {
        DialogBuilder builder = new DialogBuilder();
        builder.setTitle(R.string.mute_title);
        // The template takes three values in order: the author name, the service name from info,
        // then the current section's display title, so its placeholders must follow that order.
        builder.setMessage(
            Strings.format(
                activity.getResources().getString(R.string.mute_in_section_message),
                item.getAuthorName(),
                info.getName(),
                activity.section.getDisplayTitle(activity))
        );
        builder.setNegativeButton(R.string.cancel_button);
        builder.setPositiveButton(R.string.mute_button);
        builder.setCallback(new FeedMuteDialogCallback(this));
        // This dialog uses the same mute tag as the mute-everywhere dialog in
        // FeedBlockDialogListener.
        builder.show(activity.getSupportFragmentManager(), "mute");
    }
}
