/*
 * A tile that replaces the base bottom text with an inflated header layout filling the whole tile.
 * The title is a summary of the section's items, and the hint view is hidden whenever an item is
 * bound.
 */
package flipboard.gui.toc;

import android.view.View;
import android.view.ViewGroup;

import flipboard.app.AppIds;
import flipboard.app.LayoutRes;
import flipboard.gui.FLStaticTextView;
import flipboard.gui.ActivitySummaryFormatter;
import flipboard.service.FlipboardManager;

public final class HeaderTileView extends TileView {
    protected FLStaticTextView titleView;
    private ViewGroup inflatedRoot;
    protected View hintView;

    HeaderTileView(SectionTile page) {
        // -1 for both makes TileView pick the color lazily and a random placeholder; false makes
        // the tile non-compact, so its shadow sits at the bottom.
        super(page, -1, -1, false);
    }

    @Override
    protected final void initViews(boolean reusable) {
        // Inflating and adding views must happen on the UI thread.
        FlipboardManager.instance.assertUiThread();

        super.initViews(reusable);

        inflatedRoot = (ViewGroup) View.inflate(getContext(), LayoutRes.headerTile, null);

        titleView = (FLStaticTextView) inflatedRoot.findViewById(AppIds.tileTitle);
        hintView = inflatedRoot.findViewById(AppIds.tileHint);

        if (page.style.titleTypeface != null) {
            titleView.setTypeface(page.style.titleTypeface);
        }

        addView(inflatedRoot);

        // The base bottom text is detached so it does not show over the inflated layout.
        if (bottomText != null) {
            ((ViewGroup) bottomText.getParent()).removeView(bottomText);
        }
    }

    @Override
    protected final void bindItem() {
        super.bindItem();
        // The summary is rebuilt from all section items on each bind.
        String title = new ActivitySummaryFormatter(getContext()).summarize(page.section.getItems());
        titleView.setText(title);
        hintView.setVisibility(GONE);
    }

    @Override
    protected final void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
        super.onLayout(changed, l, t, r, b);
        // The inflated root is measured with the tile's own specs and laid out over the full tile,
        // on top of what the base class places.
        inflatedRoot.layout(0, 0, r - l, b - t);
    }

    @Override
    protected final void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        inflatedRoot.measure(widthMeasureSpec, heightMeasureSpec);
    }

    public final FLStaticTextView getTitleView() {
        return titleView;
    }
}
