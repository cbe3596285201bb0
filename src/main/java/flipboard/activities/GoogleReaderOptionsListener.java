package flipboard.activities;

import android.support.v4.app.DialogFragment;

import flipboard.gui.dialog.DialogListener;
import flipboard.settings.Googlereader;
import flipboard.settings.Settings;

/**
 * The one-time Google Reader question of SectionActivity: "only unread" (positive) or "all items"
 * (negative). The answer is stored as the show_only_unread setting, which the manager applies to
 * every Google Reader section, and the section is shown again.
 */
final class GoogleReaderOptionsListener extends DialogListener {
    final SectionActivity activity;

    GoogleReaderOptionsListener(SectionActivity sectionActivity) {
        activity = sectionActivity;
    }

    @Override
    public void onPositiveClick(DialogFragment dialog) {
        setShowOnlyUnread(true);
    }

    @Override
    public void onNegativeButton(DialogFragment dialog) {
        setShowOnlyUnread(false);
    }

    private void setShowOnlyUnread(boolean onlyUnread) {
        Googlereader.show_only_unread = onlyUnread;
        Settings.getPrefsFor(Googlereader.class).edit().putBoolean("show_only_unread", onlyUnread).commit();
        Settings.onChange(Googlereader.class, "show_only_unread");
        activity.refreshSection();
    }
}
