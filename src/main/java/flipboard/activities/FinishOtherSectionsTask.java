package flipboard.activities;

import flipboard.util.ActivityCallback;

/**
 * Run shortly after a section screen opened from the content drawer: every other open phone
 * section screen is finished, so only the new one stays on the stack.
 */
final class FinishOtherSectionsTask implements Runnable, ActivityCallback {
    final SectionActivity activity;

    FinishOtherSectionsTask(SectionActivity sectionActivity) {
        activity = sectionActivity;
    }

    @Override
    public void run() {
        FlipboardActivity.forEachInstance(SectionActivity.class, this);
    }

    @Override
    public void call(Object object) {
        FlipboardActivity other = (FlipboardActivity) object;
        if (other != activity && !other.isFinishing()) {
            other.finish();
        }
    }
}
