/*
 * Lays out a tablet table-of-contents page where a cover-story tile sits over the first row of a
 * section grid, beside a sidebar of hint text. onFinishInflate finds the child views and reads the
 * grid dimensions from resources. onMeasure splits the page into a sidebar, taking a quarter of
 * the width in landscape or of the height in portrait, and a grid area, and stores the sidebar
 * size that onLayout then uses. updateSections treats the first section as the cover story, builds
 * its tile once, and passes the rest to the superclass.
 */
package flipboard.gui.toc;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import flipboard.app.DimenIds2;
import flipboard.app.IntegerIds;
import flipboard.app.R;
import flipboard.gui.ActivitySummaryFormatter;
import flipboard.gui.FLImageView;
import flipboard.gui.FLStaticTextView;
import flipboard.samsung.spen.PreviewListener;
import flipboard.samsung.spen.TOCSectionPreview;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.UsageTracker;
import flipboard.util.AndroidUtil;
import flipboard.util.Strings;

import java.util.List;
import java.util.Map;

public class TOCCoverStoryPageTablet extends TOCPage implements View.OnClickListener {
    private View rightView;
    private View topView;
    /**
     * Cover-stories section from the first updateSections call; onClick opens it.
     */
    private Section coverStory;
    /**
     * Sidebar size, written by onMeasure and read by onLayout, so layout relies on a prior measure
     * pass. In landscape sideWidth is a quarter of the width and sideHeight the full height; in
     * portrait it is the reverse.
     */
    private int sideWidth;
    private int sideHeight;
    private RelativeLayout tileContainer;
    /**
     * Defaults that onFinishInflate replaces with resource values.
     */
    int columnCount = 3;
    int rowCount = 3;
    private CoverStoryTextPage coverTile;
    /**
     * Orientation is read once at inflation, and measure and layout use this cached value rather
     * than the live configuration.
     */
    private boolean landscape;
    private FLImageView imageView;
    FLStaticTextView coverTitleView;
    /**
     * Names summary built in bindCoverStory, stored here before TabletTextRunnable is posted with
     * this page.
     */
    String summaryText;

    public TOCCoverStoryPageTablet(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private View headerView;

    private View footerView;

    @Override
    protected void onFinishInflate() {
        landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        tileContainer = (RelativeLayout) findViewById(R.id.coverstory_tile_container);
        gridLayout = (DynamicGridLayout) findViewById(R.id.recyclerview);
        columnCount = getResources().getInteger(IntegerIds.toc_column_count);
        rowCount = getResources().getInteger(IntegerIds.toc_row_count);
        // In portrait the two counts are passed in swapped order; onMeasure mirrors this by
        // dividing the height by columnCount and the width by rowCount.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            gridLayout.setGridSize(rowCount, columnCount);
        } else {
            gridLayout.setGridSize(columnCount, rowCount);
        }
        gridLayout.setHasFeaturedRow();

        rightView = findViewById(R.id.sidebar_text_container);
        topView = findViewById(R.id.top_right_hint);

        headerView = findViewById(R.id.sidebar_text_hint_top);
        footerView = findViewById(R.id.sidebar_text_hint_bottom);
        super.onFinishInflate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        int padding = getResources().getDimensionPixelSize(DimenIds2.toc_page_padding);
        int height = MeasureSpec.getSize(heightMeasureSpec) - 0;
        int width = MeasureSpec.getSize(widthMeasureSpec);

        int gridWidth;
        int gridHeight;
        if (landscape) {
            // Example, landscape 1280x800: sideWidth 320, grid area 960x800.
            sideWidth = (int) (width * 0.25);
            sideHeight = height;
            gridWidth = width - sideWidth;
            gridHeight = height;
        } else {
            sideWidth = width;
            sideHeight = (int) (height * 0.25);
            gridWidth = width;
            gridHeight = height - sideHeight;
        }

        // rightView is measured to the grid width with free height because its measured height is
        // then taken out of the grid height below.
        rightView.measure(MeasureSpec.makeMeasureSpec(gridWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.UNSPECIFIED));
        int innerGridWidth = gridWidth - padding * 2;
        // Continuing the example with padding 10 and rightView 40 high: innerGridWidth 940,
        // innerGridHeight 800 - 10 - 40 = 750.
        int innerGridHeight = gridHeight - padding - rightView.getMeasuredHeight();

        int tileHeight;
        int tileWidth;
        if (landscape) {
            // Each tile gets the inner size less the gaps between tiles, divided by the count;
            // with three rows and three columns, tileHeight = (750 - 20) / 3 = 243 and tileWidth =
            // (940 - 20) / 3 = 306.
            tileHeight = (innerGridHeight - (rowCount - 1) * padding) / rowCount;
            tileWidth = (innerGridWidth - (columnCount - 1) * padding) / columnCount;
        } else {
            tileHeight = (innerGridHeight - (columnCount - 1) * padding) / columnCount;
            tileWidth = (innerGridWidth - (rowCount - 1) * padding) / rowCount;
        }

        // The cover tile spans two tiles plus the gap between them, 2 * 306 + 10 = 622 in the
        // example, and is one tile high.
        int wideTile = tileWidth * 2 + padding;
        tileContainer.measure(MeasureSpec.makeMeasureSpec(wideTile, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(tileHeight, MeasureSpec.EXACTLY));

        gridLayout.measure(MeasureSpec.makeMeasureSpec(innerGridWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(innerGridHeight, MeasureSpec.getMode(heightMeasureSpec)));

        topView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(height, MeasureSpec.UNSPECIFIED));
        headerView.measure(MeasureSpec.makeMeasureSpec(sideWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(height, MeasureSpec.UNSPECIFIED));
        footerView.measure(MeasureSpec.makeMeasureSpec(sideWidth, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(height, MeasureSpec.UNSPECIFIED));

        // Each preview is made one and a half times its anchor tile's current laid-out size, plus
        // its own padding; an anchor that has not yet been laid out reports zero size.
        for (TOCSectionPreview preview : (List<TOCSectionPreview>) previews) {
            preview.measure(MeasureSpec.makeMeasureSpec(preview.getAnchorView().getWidth() * 3 / 2 + preview.getPaddingLeft() + preview.getPaddingRight(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(preview.getAnchorView().getHeight() * 3 / 2 + preview.getPaddingTop() + preview.getPaddingBottom(), MeasureSpec.EXACTLY));
        }
    }

    @Override
    final void updateSections(List mysections, Map updatedSections) {
        // The first entry must be the cover-stories section: an empty list fails here, and any
        // other section throws.
        Section coverStory = (Section) mysections.get(0);
        if (!coverStory.isCoverStories()) {
            throw new RuntimeException("Not cover stories: " + coverStory);
        }
        // The cover tile is created, registered and bound only on the first call; later calls
        // leave it and the coverStory field unchanged.
        if (coverTile == null) {
            coverTile = new CoverStoryTextPage(getContext(), style, coverStory);
            coverTile.setPreviewListener((PreviewListener) this);
            FlipboardManager.instance.getUser().updateSection(coverStory);
            tileContainer.addView(coverTile);
            this.coverStory = coverStory;
            bindCoverStory(coverStory);
        }
        // The superclass sees only the remaining sections; the cover story is then put back at
        // index 0, so sections lines up with the full list passed in.
        super.updateSections(mysections.subList(1, mysections.size()), updatedSections);
        sections.add(0, coverStory);
    }

    protected final void bindCoverStory(final Section coverStorySection) {
        // Does nothing for a section without items.
        if (coverStorySection.hasItems()) {
            List items = coverStorySection.getItems();
            final ActivitySummaryFormatter formatter = new ActivitySummaryFormatter(getContext());

            // The title view is looked up, and given the style's title typeface on the main
            // thread, only the first time; after that it is cached in coverTitleView.
            if (coverTitleView == null) {
                FLStaticTextView titleView = this.coverTile.getTitleView();
                if (titleView != null) {
                    if (style.titleTypeface != null) {
                        FlipboardManager.instance.postToMain(new TabletTitleFontRunnable(this, titleView));
                    }

                    coverTitleView = titleView;
                }
            }

            // Text is refreshed and the names summary rebuilt on every bind that has both a title
            // view and items.
            if (coverTitleView != null && items != null) {
                int width = coverTitleView.getMeasuredWidth() + coverTitleView.getPaddingLeft() + coverTitleView.getPaddingRight();
                coverTitleView.updateLayout();
                coverTitleView.refreshText();
                summaryText = formatter.summarizeNames(items);
                FlipboardManager.instance.postToMain(new TabletTextRunnable(this));
            }
        }

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int padding = getResources().getDimensionPixelSize(DimenIds2.toc_page_padding);
        int genericEdgeHintMargin = getResources().getDimensionPixelSize(DimenIds2.generic_edge_hint_margin);
        int gridTop;
        if (landscape) {
            int top;
            // In landscape the hints are centred in the right-hand sidebar. With r 1280, sideWidth
            // 320 and a footer 200 wide, left = 1280 - 60 - 200 = 1020, so the footer spans 1020
            // to 1220, and the margin then extends its left edge.
            int left = r - (sideWidth - footerView.getMeasuredWidth()) / 2 - footerView.getMeasuredWidth();
            // The footer sits just above rightView at the bottom, and the header sits above the
            // footer with one padding between them.
            top = b - rightView.getMeasuredHeight() - footerView.getMeasuredHeight();

            footerView.layout(left - genericEdgeHintMargin, top, left + footerView.getMeasuredWidth(), top + footerView.getMeasuredHeight());

            int top2 = top;
            top = top2 - headerView.getMeasuredHeight() - padding;
            headerView.layout(left - genericEdgeHintMargin, top, left + headerView.getMeasuredWidth(), top2 - padding);
            gridTop = padding;

        } else {
            // In portrait the footer goes at the top-left corner and the header ends at
            // sideHeight, so the grid starts below the sidebar strip.
            int top = padding;
            footerView.layout(padding, top, top + footerView.getMeasuredWidth(), top + footerView.getMeasuredHeight());
            top = sideHeight;
            headerView.layout(padding, top - headerView.getMeasuredHeight(), padding + headerView.getMeasuredWidth(), top);
            gridTop = padding + sideHeight;
        }


        gridLayout.layout(padding, gridTop, padding + gridLayout.getMeasuredWidth(), gridTop + gridLayout.getMeasuredHeight());
        // The cover tile container shares the grid's top-left corner, so it covers the start of
        // the grid's first row.
        tileContainer.layout(padding, gridTop, padding + tileContainer.getMeasuredWidth(), gridTop + tileContainer.getMeasuredHeight());

        // rightView is pinned to the bottom-left at its measured width, and topView to the
        // top-right corner.
        rightView.layout(0, b - rightView.getMeasuredHeight(), rightView.getMeasuredWidth(), b);

        topView.layout(r - topView.getMeasuredWidth(), t, r, t + topView.getMeasuredHeight());

        for (TOCSectionPreview preview : (List<TOCSectionPreview>) previews) {
            // Anchor positions are screen coordinates.
            int left = AndroidUtil.getLocationOnScreen(preview.getAnchorView())[0];
            int top = AndroidUtil.getLocationOnScreen(preview.getAnchorView())[1];

            int anchorCenterY = top + preview.getAnchorView().getHeight() / 2;

            int targetTop;

            // A preview is centred on its anchor unless its content area (measured size less
            // padding) would cross the grid's top or bottom; in that case its content edge is
            // aligned with the anchor's matching edge. Example: anchor top 100 and 200 high,
            // preview 320 high with padding 10 on each side, grid from 10 to 750. The centred
            // content spans 50 to 350, which fits, so targetTop = 200 - 150 - 10 = 40.
            if (top + preview.getAnchorView().getHeight() / 2 - preview.getMeasuredHeight() / 2 + preview.getPaddingTop() < t + gridLayout.getTop()) {
                targetTop = top - preview.getPaddingTop();
            } else if (anchorCenterY + preview.getMeasuredHeight() / 2 - preview.getPaddingBottom() > t + gridLayout.getBottom()) {
                targetTop = top + preview.getAnchorView().getHeight() - preview.getMeasuredHeight() + preview.getPaddingBottom();
            } else {
                targetTop = (top + preview.getAnchorView().getHeight() / 2 - (preview.getMeasuredHeight() - preview.getPaddingTop() - preview.getPaddingBottom()) / 2) - preview.getPaddingTop();
            }


            int targetLeft;
            // Horizontal placement follows the same rule against gridLayout's left and right
            // edges.
            if (left + preview.getAnchorView().getWidth() / 2 - preview.getMeasuredWidth() / 2 + preview.getPaddingLeft() < gridLayout.getLeft()) {
                targetLeft = left - preview.getPaddingLeft();
            } else if (left + preview.getAnchorView().getWidth() / 2 + preview.getMeasuredWidth() / 2 - preview.getPaddingRight() > gridLayout.getRight()) //extends past the grid's right edge
            {
                targetLeft = left + preview.getAnchorView().getWidth() - preview.getMeasuredWidth() + preview.getPaddingRight();
            } else {
                targetLeft = (left + preview.getAnchorView().getWidth() / 2 - (preview.getMeasuredWidth() - preview.getPaddingLeft() - preview.getPaddingRight()) / 2) - preview.getPaddingLeft();
            }

            preview.layout(targetLeft, targetTop, targetLeft + preview.getMeasuredWidth(), targetTop + preview.getMeasuredHeight());
        }
    }

    @Override
    protected final void labelButtons() {
        super.labelButtons();
        if (coverTile != null) {
            // The cover tile gets a generic tile tag and then one naming the cover-stories feed,
            // "tocTile-auth/flipboard/coverstories"; nothing is tagged before updateSections has
            // created the tile.
            UsageTracker.instance.setTag(coverTile, "tocTile");
            String coverTileTag = Strings.format("%s-%s", "tocTile", "auth/flipboard/coverstories");
            UsageTracker.instance.setTag(coverTile, coverTileTag);
        }
    }

    @Override
    public void onClick(View view) {
        // All clicks are ignored while an update is available.
        if (FlipboardManager.instance.hasUpdateAvailable()) {
            return;
        }
        // Only a click on imageView opens the cover story, with "toc-coverpage" passed to
        // createIntent; other views do nothing here.
        if (view.equals(imageView)) {
            Context context = getContext();
            context.startActivity(coverStory.createIntent(context, "toc-coverpage"));
        }
    }
}
