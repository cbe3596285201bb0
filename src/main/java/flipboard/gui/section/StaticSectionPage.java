/*
 * Ad page carrying an AdSlotImages object, which GroupUpdateTask reads for the target page and the
 * slot asset check. Clearing actionBar makes bindPage skip all header work and keeps onMeasure
 * from reserving bar height, while compact mode removes dividers; the overrides only delegate.
 */
package flipboard.gui.section;

import android.content.Context;
import android.graphics.Canvas;

import flipboard.service.AdSlotImages;

public final class StaticSectionPage extends SectionPageView {
    private AdSlotImages audioPlayer;

    public StaticSectionPage(Context context, Group group, AdSlotImages adSlotImages) {
        super(context, group);
        this.audioPlayer = adSlotImages;
        this.actionBar = null;
        this.compactMode = true;
    }

    public final AdSlotImages getPlayer() {
        return this.audioPlayer;
    }

    @Override
    public final void bindItems() {
        super.bindItems();
    }

    @Override
    public final void setScrubber(SectionScrubber sectionScrubber) {
        super.setScrubber(sectionScrubber);
    }

    @Override
    public final void drawWithScrubber(Canvas canvas) {
        super.drawWithScrubber(canvas);
    }
}
