/*
 * Observer that refreshes the reply box after a login.
 */
package flipboard.gui;

import flipboard.service.ManagerEvent;
import flipboard.util.Observer;

final class SocialBarLoginResultListener implements Observer {
    final SocialBarLoginDialogCallback callback;

    SocialBarLoginResultListener(SocialBarLoginDialogCallback socialBarLoginDialogCallback) {
        this.callback = socialBarLoginDialogCallback;
    }

    @Override
    public final void onEvent(Object obj, Object obj2, Object obj3) {
        // On ADD_ACCOUNT the reply box and its hint are rebuilt. The observer removes itself after
        // the first event it receives, whatever its type.
        if (((ManagerEvent) obj2) == ManagerEvent.ADD_ACCOUNT) {
            this.callback.parent.tablet.setupReplyBox(this.callback.parent.tablet);
            this.callback.parent.tablet.updateReplyHint();
        }
        this.callback.parent.tablet.flipboardManager.removeObserver(this);
    }
}
