/*
 * On cancel, clears the section view's refreshDialog field so that it no longer holds the
 * cancelled dialog.
 */
package flipboard.gui;

import android.content.DialogInterface;

/** The reader cancelled the refresh dialog. */
final class RefreshCancelListener implements DialogInterface.OnCancelListener {
    final SectionView section;

    RefreshCancelListener(SectionView section) {
        this.section = section;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        section.refreshDialog = null;
    }
}
