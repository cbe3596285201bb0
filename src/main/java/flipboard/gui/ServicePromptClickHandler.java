/*
 * Click listener for a service prompt whose onClick takes no action.
 */
package flipboard.gui;

import android.view.View;

final class ServicePromptClickHandler implements View.OnClickListener {
    final ServicePromptView view;

    ServicePromptClickHandler(ServicePromptView servicePromptView) {
        this.view = servicePromptView;
    }

    @Override
    public final void onClick(View v) {
    }
}
