/*
 * Finishes the widget configuration activity whenever its dialog is dismissed, whether by a
 * choice, a cancel or a dismissal in code.
 */
package flipboard.activities;

import android.content.DialogInterface;

final class WidgetDismissListener implements DialogInterface.OnDismissListener {
    final WidgetConfigActivity activity;

    WidgetDismissListener(WidgetConfigActivity widgetConfigActivity) {
        activity = widgetConfigActivity;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        activity.finish();
    }
}
