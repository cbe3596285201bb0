/*
 * Main-thread handling of a failed url reservation: hides the reservation spinner and shows an
 * error dialog.
 */
package flipboard.activities;

import android.view.View;

import flipboard.app.AppIds;
import flipboard.app.StringIds;
import flipboard.gui.dialog.DialogBuilder;

final class ShowReserveUrlError implements Runnable {
    final ReserveUrlCallback parent;

    ShowReserveUrlError(ReserveUrlCallback parent) {
        this.parent = parent;
    }

    @Override
    public final void run() {
        View view = parent.activity.getView();
        // getView is null when the fragment has no layout, so the spinner step is skipped.
        if (view != null) {
            view.findViewById(AppIds.reserve_url_progress).setVisibility(View.GONE);
        }
        DialogBuilder dialog = new DialogBuilder();
        dialog.setTitle(StringIds.reserve_url_failed_title);
        dialog.setMessage(StringIds.reserve_url_failed_message);
        dialog.setPositiveButton(StringIds.ok);
        android.support.v4.app.FragmentManager fragmentManager = parent.activity.getFragmentManager();
        // Without a fragment manager the dialog is built but not shown.
        if (fragmentManager != null) {
            dialog.show(fragmentManager, "error");
        }
    }
}
