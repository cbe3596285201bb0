/*
 * Observes the section and acts only on END_UPDATE: it posts RefreshDoneTask to the main thread,
 * then either flags the response as a refresh, updates the action bar and posts PostRefreshTask
 * when the section has items, or stops the empty page's loading state.
 */
package flipboard.gui.section;

import flipboard.json.ApiResponse;
import flipboard.service.SectionEvent;
import flipboard.util.Observer;

final class SectionUpdateListener implements Observer {
    final SectionFragment owner;

    SectionUpdateListener(SectionFragment sectionFragment) {
        this.owner = sectionFragment;
    }

    @Override
    public final void onEvent(Object obj, Object obj2, Object obj3) {
        if (((SectionEvent) obj2) == SectionEvent.END_UPDATE) {
            this.owner.flipboardManager.runOnMainThread(new RefreshDoneTask(this));
            if (this.owner.section.hasItems()) {
                ((ApiResponse) obj3).setFlag("refresh");
                this.owner.refreshActionBar();
                this.owner.flipboardManager.runOnMainThread(new PostRefreshTask(this));
            } else {
                this.owner.emptySectionView.hideLoading();
            }
        }
    }
}
