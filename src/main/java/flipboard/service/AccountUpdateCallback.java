/*
 * Finishes an account update. On success it refreshes and resyncs the current session, then
 * notifies the caller before the event bus; on failure it picks the result kind from the status
 * code and connectivity.
 */
package flipboard.service;

import flipboard.app.R;
import flipboard.io.Connectivity;
import flipboard.model.AccountPayload;
import flipboard.util.Log;
import flipboard.util.Observer;

final class AccountUpdateCallback extends FlapCallback {
    final FlipboardManager manager;
    final Observer callback;

    AccountUpdateCallback(FlipboardManager manager, Observer callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public final void onResult(Object result) {
        AccountPayload payload = (AccountPayload) result;
        this.manager.currentUser.fetchUpdates((Runnable) null);
        this.manager.setCurrentUser(this.manager.currentUser);
        this.manager.currentUser.syncNow();
        this.callback.onEvent(this.manager, LoginResult.SUCCEEDED, null);
        this.manager.eventBus.notifyObservers(ManagerEvent.FLIPBOARD_ACCOUNT_UPDATED, this.manager.currentUser);
    }

    @Override
    public final void onStatus(int code, String message) {
        Log.logger.error("failure [%s]: %s", Integer.valueOf(code), message);
        // Offline, the server text is replaced by a local message and the code is forced to 0, so
        // the caller always gets FAILED_WITH_MESSAGE. Online, code 0 gives that result too and any
        // other code gives FAILED; for example, code 500 while online yields FAILED with the
        // server text.
        if (!Connectivity.instance.isConnected()) {
            message = this.manager.appContext.getResources().getString(R.string.account_update_no_connectivity);
            code = 0;
        }
        if (code == 0) {
            this.callback.onEvent(this.manager, LoginResult.FAILED_WITH_MESSAGE, message);
        } else {
            this.callback.onEvent(this.manager, LoginResult.FAILED, message);
        }
    }
}
