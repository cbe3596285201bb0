package flipboard.gui;

import flipboard.util.ActivityCallback;

/** The pages were rebuilt after a refresh: the refresh dialog goes, and the reader starts at the top. */
final class SectionRefreshFinishRunnable implements ActivityCallback {
    final SectionView section;

    SectionRefreshFinishRunnable(SectionView section) {
        this.section = section;
    }

    @Override
    public final void call(Object object) {
        if (section.refreshDialog != null) {
            section.refreshDialog.dismiss();
            section.refreshDialog = null;
            section.goToFirstPage();
        }
        section.updateEmptyState();
    }
}
