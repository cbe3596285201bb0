package flipboard.activities;

/**
 * Run when a section screen closes and its section changed the table of contents: the user's
 * sections with unsaved changes are stored.
 */
final class TocUpdateTask implements Runnable {
    final SectionActivity activity;

    TocUpdateTask(SectionActivity sectionActivity) {
        activity = sectionActivity;
    }

    @Override
    public void run() {
        activity.flipboardManager.getUser().save();
    }
}
