package flipboard.service;

import java.io.IOException;

import flipboard.json.LayoutParser;
import flipboard.model.ContentGuide;

/**
 * Passes the editions of contentGuide.json to the manager and its sections to the drawer, then has
 * the content drawer rebuild its top level (TOPLEVEL_INVALIDATED), which is what a switch of
 * edition waits for.
 */
final class ContentGuideLoadListener implements ResourceLoadListener {
    final FlipboardManager manager;

    ContentGuideLoadListener(FlipboardManager manager) {
        this.manager = manager;
    }

    @Override
    public final void onLoad(String name, byte[] data) throws IOException {
        ContentGuide guide = new LayoutParser(data).read(ContentGuide.class);
        if (guide != null && guide.editions != null) {
            this.manager.setContentGuideLanguages(guide.editions);
        }
        if (guide != null && guide.sections != null) {
            this.manager.getSyncManager().guideSections = guide.sections;
        }
        this.manager.getSyncManager().sync();
    }

    @Override
    public final void onError(String message) {
        FlipboardManager.serviceLog.error("fail loading content guide: %s", message);
    }

    @Override
    public final void onMaintenance(String message) {
        FlipboardManager.serviceLog.error("fail loading content guide, maintenance: %s", message);
    }
}
