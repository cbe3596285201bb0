/*
 * Keeps a start position and an ad-pages JSON string until the section's ad loader reports
 * ADMANAGER_LOADED, then passes both unchanged to SectionView.onAdLoaderReady. It ignores every
 * other event.
 */
package flipboard.gui;

import flipboard.service.AdEvent;
import flipboard.service.FlipboardManager;
import flipboard.util.Observer;

/** Waits for the ad loader to be ready, then hooks the section's ads up once (on the UI thread). */
final class AdLoadObserver implements Observer {
    final SectionView section;
    final int startPosition;
    final String adPagesJson;

    AdLoadObserver(SectionView section, int startPosition, String adPagesJson) {
        this.section = section;
        this.startPosition = startPosition;
        this.adPagesJson = adPagesJson;
    }

    @Override
    public final void onEvent(Object source, Object event, Object arg) {
        if (event == AdEvent.ADMANAGER_LOADED) {
            if (section.adLoader != null) {
                // After removal, later loaded events no longer reach this observer. If adLoader is
                // already null, the observer stays registered wherever it was.
                section.adLoader.removeObserver(this);
            }
            FlipboardManager.instance.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // adLoader is checked again on the main thread because it may have been
                    // cleared after the post; in that case the ad setup is skipped.
                    if (section.adLoader != null) {
                        section.onAdLoaderReady(startPosition, adPagesJson);
                    }
                }
            });
        }
    }
}
