/*
 * Builds a plain-text send intent from the fragment's title and link arguments, asks the
 * PackageManager which activities accept it, and lists their labels in a dialog themed by
 * FLAlertDialogBuilder. Tapping an entry starts a copy of that intent aimed at the chosen
 * activity.
 */
package flipboard.gui.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import flipboard.app.StringIds;

import java.util.List;

/**
 * Lists the apps that can send text and hands them the item's title and link (from the
 * "flipboard.extra.reference.*" arguments). Picking one starts that app.
 */
public class ShareDialog extends DialogFragment {

    public ShareDialog() {
    }

    final Intent buildSendIntent() {
        // With no arguments an empty Bundle stands in, so title and link both read as null and the
        // intent carries neither extra.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        String title = args.getString("flipboard.extra.reference.title");
        String link = args.getString("flipboard.extra.reference.link");
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        if (title != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
        }
        // The text is the link alone, the title alone, or both joined by a newline: title "A" with
        // link "b" gives "A\nb". With neither, EXTRA_TEXT is left off.
        String text = link != null ? link : title;
        if (title != null && link != null) {
            text = title + "\n" + link;
        }
        if (text != null) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
        }
        return intent;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Intent send = buildSendIntent();
        final PackageManager pm = getActivity().getPackageManager();
        final List<ResolveInfo> targets = pm.queryIntentActivities(send, 0);
        // labels is filled in the same order as targets, so the click position which selects the
        // matching ResolveInfo. An empty query result gives a dialog with no entries.
        CharSequence[] labels = new CharSequence[targets.size()];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = targets.get(i).loadLabel(pm);
        }
        AlertDialog.Builder builder = new FLAlertDialogBuilder(getActivity());
        builder.setTitle(StringIds.share);
        builder.setItems(labels, new DialogInterface.OnClickListener() {
            public final void onClick(DialogInterface dialog, int which) {
                ResolveInfo target = targets.get(which);
                // The copy keeps send itself without a class name, so each later tap starts from
                // the same unaddressed intent.
                Intent intent = new Intent(send);
                intent.setClassName(target.activityInfo.packageName, target.activityInfo.name);
                startActivity(intent);
            }
        });
        return builder.create();
    }
}
