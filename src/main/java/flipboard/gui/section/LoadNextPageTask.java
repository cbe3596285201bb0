/*
 * Asks the fragment to load more only when the scroll view exists, is not mid-flip and shows the
 * last group's page.
 */
package flipboard.gui.section;

import flipboard.util.Log;

final class LoadNextPageTask implements Runnable {
    final SectionFragment fragment;

    LoadNextPageTask(SectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        if (this.fragment.scrollView == null || this.fragment.scrollView.isFlipping()) {
            return;
        }
        // With 10 groups, only current page 9 calls maybeLoadMore, which receives that index.
        if (this.fragment.scrollView.getCurrentPage() == this.fragment.groups.size() - 1) {
            this.fragment.maybeLoadMore(this.fragment.scrollView.getCurrentPage());
        } else {
            Log log = Log.main;
        }
    }
}
