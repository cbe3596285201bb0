package flipboard.activities;

import android.app.Activity;

import flipboard.app.StringIds;
import flipboard.service.LoginResult;

final class AccountSignInResultRunnable implements Runnable {
    final AccountSignInCallback owner;

    final LoginResult result;

    final Object data;

    AccountSignInResultRunnable(AccountSignInCallback accountsignincallback, LoginResult actionresult, Object obj) {
        owner = accountsignincallback;
        result = actionresult;
        data = obj;
    }

    @Override
    public final void run() {
        // Success returns RESULT_OK and closes. Every other result counts as failure: data is
        // shown if it is a non-null String, and the generic message otherwise.
        if (result == LoginResult.SUCCEEDED) {
            owner.activity.setResult(Activity.RESULT_OK);
            owner.activity.finish();
        } else {
            String s = (String) data;
            if (s != null) {
                owner.activity.getToaster().showError(s);
            } else {
                owner.activity.getToaster()
                        .showError(owner.activity.getString(StringIds.am));
            }
        }
    }
}
