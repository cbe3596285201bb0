/*
 * On click, opens ServiceLoginActivity for the stored service.
 */
package flipboard.gui;

import android.content.Intent;
import android.view.View;

import flipboard.activities.FlipboardActivity;
import flipboard.activities.ServiceLoginActivity;

final class ServicePromptLoginListener implements View.OnClickListener {
    final ServicePromptView view;
    final String service;

    ServicePromptLoginListener(ServicePromptView servicePromptView, String str) {
        this.view = servicePromptView;
        this.service = str;
    }

    @Override
    public final void onClick(View view) {
        // The prompt view's context must be a FlipboardActivity; any other context makes this cast
        // throw ClassCastException.
        FlipboardActivity fbActivity = (FlipboardActivity) this.view.getContext();
        fbActivity.startActivity(new Intent(fbActivity, ServiceLoginActivity.class).putExtra("service", this.service));
    }
}
