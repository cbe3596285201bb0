package flipboard.util;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;

import flipboard.activities.ActivityResultCallback;
import flipboard.activities.FlipboardActivity;
import flipboard.activities.ServiceLoginActivity;
import flipboard.gui.dialog.DialogListener;
import flipboard.model.ConfigService;
import flipboard.model.FeedItem;
import flipboard.service.Section;

/**
 * Login prompt shown by share when there is no account for the item's service. After a
 * successful login the share options are shown; backing out does nothing.
 */
final class ShareServiceLoginListener extends DialogListener {
    final FlipboardActivity activity;
    final ConfigService serviceInfo;
    final Section section;
    final FeedItem item;

    ShareServiceLoginListener(FlipboardActivity activity, ConfigService serviceInfo, Section section, FeedItem item) {
        this.activity = activity;
        this.serviceInfo = serviceInfo;
        this.section = section;
        this.item = item;
    }

    /**
     * Request code 202. On RESULT_OK the share options follow.
     */
    @Override
    public final void onPositiveClick(DialogFragment dialog) {
        Intent intent = new Intent(this.activity, ServiceLoginActivity.class);
        intent.putExtra("service", this.serviceInfo.id);
        intent.putExtra("viewSectionAfterSuccess", false);
        this.activity.startActivityWithCallback(intent, 202, new ActivityResultCallback() {
            @Override
            public void onResult(int requestCode, int resultCode) {
                if (resultCode == Activity.RESULT_OK) {
                    SocialHelper.showShareOptions(activity, section, item);
                }
            }
        });
    }
}
