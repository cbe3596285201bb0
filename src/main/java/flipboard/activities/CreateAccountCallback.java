package flipboard.activities;

import flipboard.service.LoginResult;
import flipboard.service.FlipboardManager;
import flipboard.util.Observer;

final class CreateAccountCallback implements Observer {
    final CreateAccountClickListener owner;

    CreateAccountCallback(CreateAccountClickListener listener) {
        owner = listener;
    }

    /**
     * obj must be the FlipboardManager and arg an LoginResult. arg1 is passed unchanged to the
     * runnable on the UI thread.
     */
    @Override
    public final void onEvent(Object obj, Object arg, Object arg1) {
        FlipboardManager flipboardmanager = (FlipboardManager) obj;
        LoginResult actionresult = (LoginResult) arg;
        flipboardmanager.postToMain(new CreateAccountResultRunnable(this, actionresult, arg1));
    }
}
