package flipboard.util;

import flipboard.activities.FlipboardActivity;
import flipboard.app.StringIds;
import flipboard.gui.dialog.DialogBuilder;
import flipboard.model.FeedItem;
import flipboard.service.Section;

/**
 * Shows an item's description.
 */
public final class DescriptionUtil {
    private DescriptionUtil() {
    }

    /** A dialog titled with the item's title (when it has one) holding its description. */
    public static void showDescription(FlipboardActivity activity, FeedItem item, Section section) {
        DialogBuilder dialogBuilder = new DialogBuilder();
        if (item.getTitle() != null) {
            dialogBuilder.setTitle(item.getTitle());
        }
        dialogBuilder.setMessage(item.getDescription());
        dialogBuilder.setPositiveButton(StringIds.ok_button);
        dialogBuilder.show(activity.getSupportFragmentManager(), "description");
    }
}
