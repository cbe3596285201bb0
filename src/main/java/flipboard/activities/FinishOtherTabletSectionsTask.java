/*
 * As a Runnable it walks every live SectionTabletActivity through forEachInstance, and as the
 * callback it finishes each one that is not its own screen.
 */
package flipboard.activities;

import flipboard.util.ActivityCallback;

/**
 * The tablet twin of FinishOtherSectionsTask: every other open tablet section screen is finished.
 */
final class FinishOtherTabletSectionsTask implements Runnable, ActivityCallback {
    final SectionTabletActivity activity;

    FinishOtherTabletSectionsTask(SectionTabletActivity sectionTabletActivity) {
        activity = sectionTabletActivity;
    }

    @Override
    public void run() {
        FlipboardActivity.forEachInstance(SectionTabletActivity.class, this);
    }

    @Override
    public void call(Object object) {
        FlipboardActivity other = (FlipboardActivity) object;
        // Skipping its own screen keeps the new one open, and skipping screens already finishing
        // avoids calling finish twice.
        if (other != activity && !other.isFinishing()) {
            other.finish();
        }
    }
}
