/*
 * Pairs a section with the cover item chosen for it and the TileView that draws it. Section events
 * reach onEvent from whatever thread sends them and are posted to the main looper. There
 * onSectionEvent picks a new cover item and rebinds the tile when the section reports END_UPDATE.
 * The tile observes its section only while attached to a window. setState gives the edit look:
 * half opacity while dragging, selected in any state but normal. The same state stops a tap from
 * opening the section while editing.
 */
package flipboard.gui.toc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import flipboard.model.FeedItem;
import flipboard.samsung.spen.PreviewListener;
import flipboard.service.Section;
import flipboard.service.SectionEvent;
import flipboard.util.Observer;

import java.util.List;

/**
 * One section in the TOC grid: a TileView showing the section's cover item and title. The tile is
 * bound again when the section finishes an update.
 */
public class SectionTile extends ViewGroup implements TileHost, Observer {
    public final Section section;
    public final PageStyle style;
    public FeedItem coverItem;
    public TileView tile;
    /**
     * Starts as normal; setState changes it, and the click listener reads it.
     */
    private TocItemState state = TocItemState.normal;
    private PreviewListener previewListener;
    /**
     * Bound to the main looper, so posted section events run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public SectionTile(Context context, PageStyle style, Section section) {
        super(context);
        this.section = section;
        this.style = style;
        this.coverItem = findCoverItem();
        this.tile = createTile();
        addView(tile);
        // A tap opens the section, unless the page is being edited.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (state != TocItemState.editing) {
                    getContext().startActivity(SectionTile.this.section.createIntent(getContext(), "toc"));
                }
            }
        });
    }

    /** The section's TOC item, else its first loaded item with an image, else its first item. */
    private FeedItem findCoverItem() {
        FeedItem tocItem = section.getTocItem();
        if (tocItem != null) {
            return tocItem;
        }
        // With no items, coverItem stays null.
        if (!section.hasItems()) {
            return null;
        }
        List items = section.getItemsLoaded();
        for (Object o : items) {
            FeedItem item = (FeedItem) o;
            if (item.getImageUrl() != null) {
                return item;
            }
        }
        // For example, loaded items [a without image, b with image] give b, and [a, c] with no
        // images give a. An empty loaded list gives null.
        return items.isEmpty() ? null : (FeedItem) items.get(0);
    }

    protected TileView createTile() {
        return new TileView(this, -1, -1);
    }

    @Override
    public View createTileView(boolean canBeReused) {
        // canBeReused is ignored: every call builds a new TileView.
        return createTile();
    }

    public boolean hasHeader() {
        return true;
    }

    protected boolean showTopText() {
        return true;
    }

    public final Section getSection() {
        return section;
    }

    /** The TOC page holding this tile (a TOCCoverStoryPageTablet for the tablet cover story). */
    public final View getTabletPage() {
        // Walks up through View parents only and stops at the first TOCPage ancestor. Returns null
        // when the tile is not inside one.
        ViewParent parent = getParent();
        while (parent instanceof View) {
            if (parent instanceof TOCPage) {
                return (View) parent;
            }
            parent = parent.getParent();
        }
        return null;
    }

    /** The tile has its content (or its image): it replaces the one shown. */
    public void bindTile(TileView newTile) {
        // Binding the tile already shown only redraws it; a new tile replaces the old child and
        // needs a new layout pass.
        if (newTile != tile) {
            removeView(tile);
            tile = newTile;
            // A view that already has a parent cannot be added again, so a tile attached elsewhere
            // is not added here.
            if (newTile.getParent() == null) {
                addView(newTile);
            }
            requestLayout();
        }
        invalidate();
    }

    @Override
    public void setState(TocItemState state, boolean canBeReused) {
        this.state = state;
        // Dragging shows the tile at half opacity; editing and dragging both mark it selected.
        setAlpha(state == TocItemState.dragging ? 0.5f : 1f);
        setSelected(state != TocItemState.normal);
        invalidate();
    }

    public final TocItemState getState() {
        return state;
    }

    public final void setPreviewListener(PreviewListener listener) {
        this.previewListener = listener;
    }

    /**
     * Same as setPreviewListener: a later listener replaces the earlier one.
     */
    public final void setHoverListener(PreviewListener listener) {
        setPreviewListener(listener);
    }

    /** Entering or leaving the tile with the pen lets the page show or hide its preview. */
    @Override
    public boolean onHoverEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (previewListener != null && (action == MotionEvent.ACTION_HOVER_ENTER || action == MotionEvent.ACTION_HOVER_EXIT)) {
            previewListener.onHoverExit(this);
        }
        return super.onHoverEvent(event);
    }

    /** Section events, moved to the UI thread. */
    public void onSectionEvent(Section section, SectionEvent event, Object result) {
        // Only END_UPDATE is handled; the cover item is picked again from the section before the
        // tile is rebound.
        if (event == SectionEvent.END_UPDATE) {
            coverItem = findCoverItem();
            tile.bindItem();
        }
    }

    @Override
    public final void onEvent(Object source, final Object event, final Object result) {
        if (event instanceof SectionEvent) {
            // event and result are final so the posted Runnable can read them later. source is
            // dropped, and this tile's own section is passed instead.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onSectionEvent(section, (SectionEvent) event, result);
                }
            });
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Pairs with removeObserver in onDetachedFromWindow, so events arrive only while the tile
        // is in a window.
        section.addObserver(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        section.removeObserver(this);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(w, h);
        // Every child is measured at exactly the tile's own size, whatever size it asks for.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            // All children are laid out at the same place, so a child added later draws over
            // earlier ones.
            getChildAt(i).layout(0, 0, r - l, b - t);
        }
    }
}
