/*
 * Shows the login-failed message through the manager's shared toast when run, so showing it can be
 * posted as a task.
 */
package flipboard.service;

import flipboard.app.R;
import flipboard.gui.MessageToast;

final class ErrorToastRunnable implements Runnable {
    final FlipboardManager manager;

    ErrorToastRunnable(FlipboardManager manager) {
        this.manager = manager;
    }

    @Override
    public final void run() {
        MessageToast toast = FlipboardManager.getToaster(this.manager);
        toast.setText(R.string.service_login_failed);
        toast.show();
    }
}
