package flipboard.service;

import android.os.Bundle;

/**
 * One section queued in a FeedUpdateTask, with the page it asks for and the listener its items go
 * to. elapsed stays 0 until the section's closing meta item arrives.
 */
final class SectionFetch {
    final Section section;
    final String pageKey;
    final Bundle bundle;
    final SectionListener listener;
    long elapsed;
    int receivedCount;

    SectionFetch(Section section, String pageKey, Bundle bundle, SectionListener listener) {
        this.section = section;
        this.pageKey = pageKey;
        this.bundle = bundle;
        this.listener = listener;
    }
}
