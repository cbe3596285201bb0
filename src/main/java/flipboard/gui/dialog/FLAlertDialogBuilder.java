package flipboard.gui.dialog;

import android.app.AlertDialog;
import android.content.Context;

import flipboard.app.R;

/**
 * An AlertDialog.Builder that builds its dialogs with the app's dialog theme.
 */
public class FLAlertDialogBuilder extends AlertDialog.Builder {

    public FLAlertDialogBuilder(Context context) {
        super(context, R.style.AppTheme_Dialog);
    }
}
