package flipboard.gui.toc;

import android.content.Context;
import android.view.View;

import flipboard.app.FlipboardApplication;
import flipboard.app.LayoutRes;
import flipboard.gui.flip.FlipContainer;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.UserSession;
import flipboard.util.Log;
import flipboard.util.Observer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The table of contents: a flip view whose pages are grids of section tiles. The first page shows
 * the cover stories apart (on phones a CoverPage, on tablets a cover story tile) next to a grid. Each
 * page takes as many sections as its grid has free cells; tiles are kept per section and reused.
 */
public final class TocView extends FlipContainer {
    public static final Log log = Log.getLog("toc");

    public CoverPage firstPage;
    private final List<TOCPage> tocPages = new ArrayList<TOCPage>();
    private boolean editing;
    private boolean updating;
    private Observer userListener;

    public TocView(Context context) {
        super(context);
        updatePages();
    }

    private static CoverPage findCoverPage(View view) {
        if (view instanceof CoverPage) {
            return (CoverPage) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                CoverPage page = findCoverPage(group.getChildAt(i));
                if (page != null) {
                    return page;
                }
            }
        }
        return null;
    }

    /** Spreads the user's sections over the pages, adding or removing pages as needed. */
    public final void updatePages() {
        UserSession user = FlipboardManager.instance.getUser();
        List<Section> sections = new ArrayList<Section>(user.sections);
        // The cover stories are one of the user's sections; the first page shows them apart.
        sections.remove(user.getCoverStories());
        boolean tablet = FlipboardApplication.instance.isTablet();
        // Every tile shown now, by section; each page takes the ones it reuses out of the map.
        Map tiles = collectTiles();
        int pageIndex = 0;
        int start = 0;
        while (start < sections.size() || pageIndex == 0) {
            TOCPage page;
            if (pageIndex < tocPages.size()) {
                page = tocPages.get(pageIndex);
            } else {
                // The first page shows the cover stories apart, when the user has them.
                boolean coverPage = pageIndex == 0 && user.getCoverStories() != null;
                int layout = !coverPage ? LayoutRes.toc_page : tablet ? LayoutRes.toc_cover_story_page_tablet : LayoutRes.toc_cover_page;
                page = (TOCPage) View.inflate(getContext(), layout, null);
                if (pageIndex == 0) {
                    // The cover stories page (phones) must be bound before it is attached.
                    firstPage = findCoverPage(page);
                    if (firstPage != null) {
                        firstPage.bindViews();
                    }
                }
                page.setDataSource(this);
                page.setEditing(editing);
                tocPages.add(page);
                addFlippableView(page);
            }
            // On tablets a featured row leaves its first two cells to the cover stories tile.
            int featured = page.gridLayout.hasFeaturedRow && tablet ? 2 : 0;
            int capacity = Math.max(1, page.gridLayout.rows * page.gridLayout.columns - featured - (editing ? 1 : 0));
            int end = Math.min(sections.size(), start + capacity);
            List pageSections = new ArrayList(sections.subList(start, end));
            if (page instanceof TOCCoverStoryPageTablet || page instanceof TOCCoverPage) {
                // These pages put the cover stories section first and show it apart.
                pageSections.add(0, user.getCoverStories());
            }
            page.updateSections(pageSections, tiles);
            page.setCounts(pageIndex + 1, 0);
            start = end;
            pageIndex++;
        }
        // Tiles left over belong to sections that are gone.
        for (Object tile : tiles.values()) {
            View view = (View) tile;
            if (view.getParent() instanceof DynamicGridLayout) {
                ((DynamicGridLayout) view.getParent()).removeView(view);
            }
        }
        while (tocPages.size() > pageIndex) {
            TOCPage page = tocPages.remove(tocPages.size() - 1);
            removeFlippableView(page);
        }
        for (TOCPage page : tocPages) {
            page.setTotalCount(tocPages.size());
            page.updateSection(user);
        }
    }

    private Map collectTiles() {
        Map tiles = new HashMap();
        for (TOCPage page : tocPages) {
            for (int i = 0; i < page.gridLayout.getChildCount(); i++) {
                View child = page.gridLayout.getChildAt(i);
                if (child instanceof SectionTile) {
                    tiles.put(((SectionTile) child).section, child);
                }
            }
        }
        return tiles;
    }

    public final void setFlipPosition(int position) {
        setCurrentViewIndex(position);
    }

    public final int getFlipPosition() {
        return getCurrentPage();
    }

    /** A section preview is shown over one of the pages. */
    public final boolean isOverlayShown() {
        for (TOCPage page : tocPages) {
            if (page.getPreview() != null) {
                return true;
            }
        }
        return false;
    }

    public final void hideOverlay() {
        for (TOCPage page : tocPages) {
            page.hidePreview();
        }
    }

    /** While the sections update, the pages show the refresh as under way. */
    public final void setUpdating(boolean updating) {
        this.updating = updating;
        for (TOCPage page : tocPages) {
            page.setHeaderProgress(updating ? 50 : 0);
        }
    }

    public final boolean isEditing() {
        return editing;
    }

    public final void setEditing(boolean editing) {
        this.editing = editing;
        for (TOCPage page : tocPages) {
            page.setEditing(editing);
        }
        for (Object tile : collectTiles().values()) {
            ((SectionTile) tile).setState(editing ? TocItemState.editing : TocItemState.normal, false);
        }
        updatePages();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The current user's section list changes, or another user becomes current (the manager
        // passes both on): the pages follow on the UI thread.
        userListener = new Observer() {
            @Override
            public void onEvent(Object source, Object event, Object arg) {
                FlipboardManager.instance.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        updatePages();
                    }
                });
            }
        };
        FlipboardManager.instance.addObserver(userListener);
        // The sections may have changed since the pages were made (a sync while the screen opened).
        updatePages();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (userListener != null) {
            FlipboardManager.instance.removeObserver(userListener);
            userListener = null;
        }
        super.onDetachedFromWindow();
    }
}
