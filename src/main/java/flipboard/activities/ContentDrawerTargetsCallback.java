/*
 * Receives a page of drawer items for one configured service and forwards a non-empty page, with
 * its next key, to the main thread as an ApplyDrawerTargets task. Empty, null or failed loads show
 * the no-content message instead.
 */
package flipboard.activities;

import flipboard.app.StringIds;
import flipboard.gui.ContentDrawerView;
import flipboard.model.ConfigService;
import flipboard.model.PageResult;
import flipboard.service.Account;
import flipboard.service.FlipboardManager;
import flipboard.service.ItemListener;

import java.util.List;

final class ContentDrawerTargetsCallback implements ItemListener {
    final ContentDrawerActivity activity;
    final ConfigService section;
    final ContentDrawerView view;

    ContentDrawerTargetsCallback(ContentDrawerActivity activity, ContentDrawerView view, ConfigService section) {
        this.activity = activity;
        this.view = view;
        this.section = section;
    }

    @Override
    public final void onResult(Object response) {
        final PageResult result = (PageResult) response;
        List targets = result.getItems();
        if ((targets != null) && (!targets.isEmpty())) {
            String nextPageUrl = result.nextPageKey;
            // For the section whose id is flipboard, the user's flipboard account is looked up and
            // passed so an account row is added before the items.
            if (this.section.id.equals("flipboard")) {
                this.publishTargets(targets, nextPageUrl, FlipboardManager.instance.getUser().findAccount("flipboard"));
            } else {
                this.publishTargets(targets, nextPageUrl, null);
            }
        } else {
            // Runs on whatever thread delivers the callback; this call is not posted to the main
            // thread.
            this.view.showMessageResource(StringIds.no_content_available);
        }
    }

    @Override
    public final void onError(String message) {
        this.view.showMessageResource(StringIds.no_content_available);
    }

    private void publishTargets(List items, String nextUrl, Account service) {
        FlipboardManager.instance.postToMain(new ApplyDrawerTargets(this, service, nextUrl, items));
    }
}
