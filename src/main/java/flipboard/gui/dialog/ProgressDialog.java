package flipboard.gui.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import flipboard.app.R;

/**
 * A fragment dialog with a spinner, a message and an optional negative (cancel) button, shown under
 * a tag like DialogBuilder. The button, cancel, dismiss and show go to the DialogListener.
 */
public class ProgressDialog extends DialogBuilder {

    public ProgressDialog() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        android.app.ProgressDialog dialog = new android.app.ProgressDialog(getActivity(), R.style.AppTheme_Dialog);
        dialog.setIndeterminate(true);
        CharSequence messageText = text(message, messageRes);
        if (messageText != null) {
            dialog.setMessage(messageText);
        }
        CharSequence negative = text(negativeText, negativeRes);
        if (negative != null) {
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, negative, new DialogInterface.OnClickListener() {
                public final void onClick(DialogInterface d, int which) {
                    onButtonClick(which);
                }
            });
        }
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            public final void onShow(DialogInterface d) {
                if (listener != null) {
                    listener.onShow(ProgressDialog.this);
                }
            }
        });
        return dialog;
    }
}
