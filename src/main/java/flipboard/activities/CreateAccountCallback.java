package flipboard.activities;

import flipboard.service.ActionResult;
import flipboard.service.FlipboardManager;
import flipboard.util.Observer;

final class CreateAccountCallback implements Observer {
    final CreateAccountClickListener owner;

    CreateAccountCallback(CreateAccountClickListener listener) {
        owner = listener;
    }

    /**
     * obj must be the FlipboardManager and arg an ActionResult. arg1 is passed unchanged to the
     * runnable on the UI thread.
     */
    @Override
    public final void onEvent(Object obj, Object arg, Object arg1) {
        FlipboardManager flipboardmanager = (FlipboardManager) obj;
        ActionResult actionresult = (ActionResult) arg;
        flipboardmanager.postToUiThread(new CreateAccountResultRunnable(this, actionresult, arg1));
    }
}
