/*
 * A section tile with no header or top text whose tile is an ImageTileView. After a section update
 * that leaves items, and only on tablets, it asks the tablet page to rebind the cover story when
 * the response carries a "changes" key or the tile title is still empty.
 */
package flipboard.gui.toc;

import android.content.Context;

import flipboard.app.FlipboardApplication;
import flipboard.gui.FLStaticTextView;
import flipboard.json.ApiResponse;
import flipboard.service.Section;
import flipboard.service.SectionEvent;
import flipboard.util.TextUtil;

public final class CoverStoryPage extends SectionTile {
    public CoverStoryPage(Context context, PageStyle style, Section section) {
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
        // The base class handles the event first, so tile content is current before the check
        // below.
        super.onSectionEvent(section, event, result);
        switch (event) {
            case END_UPDATE:
                if (section.hasItems()) {
                    // The casts rely on END_UPDATE delivering an ApiResponse and on createTile
                    // producing an ImageTileView.
                    ApiResponse response = (ApiResponse) result;
                    ImageTileView tile = (ImageTileView) this.tile;

                    // An empty title means the cover story has not been bound yet, so it is bound
                    // even when nothing changed.
                    if (FlipboardApplication.instance.isTablet() &&
                        (response.containsKey("changes") || TextUtil.isEmpty(tile.titleView.getText()))) {
                        ((TOCCoverStoryPageTablet) getTabletPage()).bindCoverStory(section);
                    }
                }
                break;
        }
    }

    @Override
    protected final TileView createTile() {
        return new ImageTileView(this);
    }

    public final FLStaticTextView getTitleView() {
        return ((ImageTileView) tile).getTitleView();
    }
}
