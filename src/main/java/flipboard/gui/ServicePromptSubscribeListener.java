/*
 * On click, opens ServiceLoginActivity for the stored service with the "subscribe" extra set to
 * true, the same intent ServicePromptSubscribeAltListener builds.
 */
package flipboard.gui;

import android.content.Intent;
import android.view.View;

import flipboard.activities.FlipboardActivity;
import flipboard.activities.ServiceLoginActivity;

final class ServicePromptSubscribeListener implements View.OnClickListener {
    final ServicePromptView view;
    final String service;

    ServicePromptSubscribeListener(ServicePromptView servicePromptView, String str) {
        this.view = servicePromptView;
        this.service = str;
    }

    @Override
    public final void onClick(View view) {
        // Requires the prompt view's context to be a FlipboardActivity, or the cast throws.
        FlipboardActivity fbActivity = (FlipboardActivity) this.view.getContext();
        fbActivity.startActivity(new Intent(fbActivity, ServiceLoginActivity.class).putExtra("service", this.service).putExtra("subscribe", true));
    }
}
