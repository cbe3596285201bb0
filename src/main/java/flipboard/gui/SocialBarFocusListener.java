/*
 * Focus listener for the reply box that sets up the text watcher while the tablet has no reply
 * listener.
 */
package flipboard.gui;

import android.view.View;
import android.widget.EditText;

final class SocialBarFocusListener implements View.OnFocusChangeListener {
    final SocialBarTablet tablet;
    final EditText editText;
    final View view;

    SocialBarFocusListener(SocialBarTablet socialBarTablet, EditText editText, View view) {
        this.tablet = socialBarTablet;
        this.editText = editText;
        this.view = view;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        // Runs on both focus gain and focus loss. The flag is true only when the account's service
        // is "twitter" or "weibo", ignoring case.
        if (!this.tablet.hasReplyListener) {
            boolean flag = "twitter".equalsIgnoreCase(this.tablet.account.service)
                    || "weibo".equalsIgnoreCase(this.tablet.account.service);
            tablet.setupTextWatcher(this.editText, this.view, flag);
        }
    }
}
