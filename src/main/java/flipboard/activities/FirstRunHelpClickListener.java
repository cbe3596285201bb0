/*
 * Learn-more button handler. It resolves the stored help link through the manager and opens the
 * result with an ACTION_VIEW intent, so any app that handles the URI can show it.
 */
package flipboard.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

final class FirstRunHelpClickListener implements DialogInterface.OnClickListener {
    final FirstRunAlertRunnable parent;
    final String link;
    FirstRunHelpClickListener(FirstRunAlertRunnable parent, String link) {
        this.parent = parent;
        this.link = link;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        parent.activity.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse(parent.activity.flipboardManager.resolveUrl(link))));
    }
}
