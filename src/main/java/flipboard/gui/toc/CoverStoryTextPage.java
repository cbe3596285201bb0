/*
 * A section tile with no header or top text whose tile is a HeaderTileView. After a section update
 * that leaves items, it asks the tablet page to rebind the cover story when the response has a
 * "changes" key or the title is still empty. Unlike CoverStoryPage, it does this on every device
 * type.
 */
package flipboard.gui.toc;

import android.content.Context;

import flipboard.gui.FLStaticTextView;
import flipboard.json.ApiResponse;
import flipboard.service.Section;
import flipboard.service.SectionEvent;
import flipboard.util.TextUtil;

public final class CoverStoryTextPage extends SectionTile {
    public CoverStoryTextPage(Context context, PageStyle style, Section section) {
        super(context, style, section);
    }

    @Override
    public final boolean hasHeader() {
        return false;
    }

    @Override
    protected final boolean showTopText() {
        return false;
    }

    @Override
    public final void onSectionEvent(Section section, SectionEvent event, Object result) {
        super.onSectionEvent(section, event, result);
        switch (event) {
            case END_UPDATE:
                if (section.hasItems()) {
                    ApiResponse response = (ApiResponse) result;
                    // The cast holds because createTile below returns a HeaderTileView.
                    HeaderTileView tile = (HeaderTileView) this.tile;

                    if (response.containsKey("changes") || TextUtil.isEmpty(tile.titleView.getText())) {
                        ((TOCCoverStoryPageTablet) getTabletPage()).bindCoverStory(section);
                    }
                }
                break;
        }
    }

    @Override
    protected final TileView createTile() {
        return new HeaderTileView(this);
    }

    public final FLStaticTextView getTitleView() {
        return ((HeaderTileView) tile).getTitleView();
    }
}
