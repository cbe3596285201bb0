/*
 * Listens to the dialog that offers sign-in to a service. Showing or dismissing it tells the
 * manager that accounts may have changed. A positive click opens the service login screen for that
 * service with request code 200, which LoginResultListener later checks.
 */
package flipboard.service;

import android.content.Intent;

import flipboard.activities.FlipboardActivity;
import flipboard.activities.ServiceLoginActivity;
import flipboard.gui.dialog.DialogListener;

final class LoginFragmentCallback extends DialogListener {
    final FlipboardManager manager;
    final FlipboardActivity activity;
    final String serviceName;

    LoginFragmentCallback(FlipboardManager manager, String serviceName, FlipboardActivity activity) {
        this.manager = manager;
        this.serviceName = serviceName;
        this.activity = activity;
    }

    @Override
    public final void onShow(android.support.v4.app.DialogFragment dialog) {
        super.onShow(dialog);
        FlipboardManager.onAccountChanged(this.manager);
    }

    @Override
    public final void onDismiss(android.support.v4.app.DialogFragment dialog) {
        super.onDismiss(dialog);
        FlipboardManager.onAccountChanged(this.manager);
    }

    @Override
    public final void onPositiveClick(android.support.v4.app.DialogFragment dialog) {
        super.onPositiveClick(dialog);
        UserSession user = FlipboardManager.instance.getUser();
        String service = this.serviceName;
        FlipboardActivity flipboardActivity = this.activity;
        Intent intent = new Intent(flipboardActivity, ServiceLoginActivity.class);
        // The extras name the service and ask the login screen to open its section after success.
        intent.putExtra("service", service);
        intent.putExtra("viewSectionAfterSuccess", true);
        // The account held before login is captured now so LoginResultListener can tell, when the
        // screen returns, whether the service is now signed into a different account.
        Account existing = user.findAccount(service);
        flipboardActivity.startActivityWithCallback(intent, 200, new LoginResultListener(this, user, service, existing));
    }
}
