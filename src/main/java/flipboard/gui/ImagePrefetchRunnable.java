package flipboard.gui;

import flipboard.service.FlipboardManager;

/** Binds the items of the next pages ahead of time, so their images load before they are shown. */
final class ImagePrefetchRunnable implements Runnable {
    static final int PAGES_AHEAD = 2;
    final SectionView section;

    ImagePrefetchRunnable(SectionView section) {
        this.section = section;
    }

    @Override
    public final void run() {
        FlipboardManager.instance.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                int current = section.getCurrentPage();
                for (int i = current + 1; i <= current + PAGES_AHEAD && i < section.pages.size(); i++) {
                    ((SectionPage) section.pages.get(i)).reload();
                }
            }
        });
    }
}
