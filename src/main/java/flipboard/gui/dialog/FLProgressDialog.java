package flipboard.gui.dialog;

import android.app.ProgressDialog;
import android.content.Context;

import flipboard.app.R;

/**
 * A plain (non-fragment) spinner dialog showing one message; cancelable with the back key.
 */
public class FLProgressDialog extends ProgressDialog {

    public FLProgressDialog(Context context, int messageRes) {
        super(context, R.style.AppTheme_Dialog);
        setMessage(context.getString(messageRes));
        setIndeterminate(true);
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }

    /**
     * Builds the dialog's views ahead of show(), so showing it later does no inflation.
     */
    public final void prepare() {
        create();
    }
}
