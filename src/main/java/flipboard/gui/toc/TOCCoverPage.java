/*
 * Lays out a table-of-contents page with a cover-story preview in a left panel, a small grid of
 * section tiles, a footer and hover previews over the tiles. updateSections expects the cover
 * stories section first: it builds the cover preview once and starts a CoverLoadTask for it, hands
 * the other sections to the base page, and then puts the cover back at the head of sections.
 * loadCoverSection fills the preview's title with a summary of author names, posting the font and
 * text changes to the main thread. onMeasure splits the space 70/30 between panel and grid, and
 * onLayout places the panel, the grid, the footer and each preview near its anchor tile.
 */
package flipboard.gui.toc;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import flipboard.app.AppIds;
import flipboard.app.DimenIds2;
import flipboard.gui.ActivitySummaryFormatter;
import flipboard.gui.FLImageView;
import flipboard.gui.FLStaticTextView;
import flipboard.model.FeedItem;
import flipboard.samsung.spen.PreviewListener;
import flipboard.samsung.spen.TOCSectionPreview;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.UsageTracker;
import flipboard.util.AndroidUtil;
import flipboard.util.Strings;

import java.util.List;
import java.util.Map;

/**
 * Table of contents page with a cover story preview beside (landscape) or
 * above (portrait) a grid of section tiles.
 */
public class TOCCoverPage extends TOCPage implements View.OnClickListener {
    private FLImageView coverButton;
    /**
     * Title view of the cover preview, looked up in loadCoverSection and cached once it is found.
     */
    FLStaticTextView coverTitle;
    /**
     * Set when the cover preview is created; onClick opens this section.
     */
    private Section coverSection;
    private RelativeLayout leftPanel;
    /**
     * Created only on the first updateSections call; onLayout dereferences it, so that call must
     * come before the first layout.
     */
    private CoverStoryPage coverPreview;
    private View footer;

    public TOCCoverPage(Context context, AttributeSet set) {
        super(context, set);
    }

    @Override
    protected void onFinishInflate() {
        // The views are looked up before super.onFinishInflate runs. Portrait gives the grid 1 row
        // of 2 columns with top padding, and landscape gives it 2 rows of 1 column with left
        // padding, in each case on the side facing the panel.
        leftPanel = (RelativeLayout) this.findViewById(AppIds.toc_cover_left_panel);
        gridLayout = (DynamicGridLayout) this.findViewById(AppIds.toc_cover_grid);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            gridLayout.setGridSize(1,2);
            gridLayout.setPadding(0, getResources().getDimensionPixelSize(DimenIds2.toc_cover_grid_padding), 0, 0);
        } else {
            gridLayout.setGridSize(2,1);
            gridLayout.setPadding(getResources().getDimensionPixelSize(DimenIds2.toc_cover_grid_padding), 0, 0, 0);
        }
        footer = findViewById(AppIds.toc_cover_footer);
        super.onFinishInflate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The page always takes the full size it is offered.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));

        // Max view heights for widgets
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Here portrait means the height exceeds the width, tested on the measured size, whereas
        // onFinishInflate and onLayout read the configuration orientation.
        if (height > width) {
            // Example: a height of 1000 gives the panel 700 and the grid the remaining 300, both
            // keeping the incoming mode.
            int leftHeight = (int) (0.70 * MeasureSpec.getSize(heightMeasureSpec));
            int maxChildHeight = MeasureSpec.getSize(heightMeasureSpec) - leftHeight;

            // The left panel takes 70% of the height
            leftPanel.measure(
                widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(leftHeight, MeasureSpec.getMode(heightMeasureSpec))
            );
            int leftPanelWidth = leftPanel.getMeasuredWidth();
            int leftPanelHeight = leftPanel.getMeasuredHeight();

            // if there is a cover story available, span the whole panel with it
            RelativeLayout rl = leftPanel;
            // The cover preview is stretched exactly over the measured panel only when sections is
            // non-empty and the preview exists.
            if (sections.size() > 0) {
                int paddedWidth = leftPanelWidth;
                int paddedHeight = leftPanelHeight;
                if (coverPreview != null) {
                    coverPreview.measure(MeasureSpec.makeMeasureSpec(paddedWidth, MeasureSpec.EXACTLY),
                            MeasureSpec.makeMeasureSpec(paddedHeight, MeasureSpec.EXACTLY));
                }
            }

            // The grid layout takes up the remaining height
            gridLayout.measure(
                widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(maxChildHeight, MeasureSpec.getMode(heightMeasureSpec))
            );
        } else {
            // Example: a width of 800 gives the panel exactly 560 and the grid exactly 240, each
            // with the full incoming height.
            int leftWidth = (int) (0.70 * width);

            // The left panel takes 70% of the width
            leftPanel.measure(
                    MeasureSpec.makeMeasureSpec(leftWidth, MeasureSpec.EXACTLY),
                    heightMeasureSpec
            );

            gridLayout.measure(
                MeasureSpec.makeMeasureSpec(width - leftWidth, MeasureSpec.EXACTLY),
                heightMeasureSpec
            );
        }

        // The footer may use up to the whole page in each dimension.
        footer.measure(
            MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
            MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST)
        );

        // A cover-story preview matches its anchor size plus padding; the others are 1.5 times the
        // anchor plus padding, so a 200 by 100 anchor with 10 pixels of padding on each side gives
        // 320 by 170. Anchor sizes come from the anchors' last layout.
        for (TOCSectionPreview preview : (List<TOCSectionPreview>) previews) {
            if (preview.isCoverStory()) {
                preview.measure(MeasureSpec.makeMeasureSpec(preview.getAnchorView().getWidth() + preview.getPaddingLeft() + preview.getPaddingRight(), MeasureSpec.EXACTLY),
                                MeasureSpec.makeMeasureSpec(preview.getAnchorView().getHeight() + preview.getPaddingTop() + preview.getPaddingBottom(), MeasureSpec.EXACTLY));
            } else {
                preview.measure(MeasureSpec.makeMeasureSpec(preview.getAnchorView().getWidth() * 3 / 2 + preview.getPaddingLeft() + preview.getPaddingRight(), MeasureSpec.EXACTLY),
                                MeasureSpec.makeMeasureSpec(preview.getAnchorView().getHeight() * 3 / 2+ preview.getPaddingTop() + preview.getPaddingBottom(), MeasureSpec.EXACTLY));
            }
        }
    }

    @Override
    final void updateSections(List latestSections, Map latestCoverImages) {
        // Precondition: latestSections is non-empty and its first element is the cover stories
        // section; otherwise get throws or a RuntimeException is raised.
        Section cover = (Section) latestSections.get(0);
        if (!cover.isCoverStories())
            throw new RuntimeException("Not cover stories: " + cover);
        // Later calls keep the first preview and cover section even if a different cover object
        // arrives, and only the first call starts a CoverLoadTask.
        if (coverPreview == null) {
            coverPreview = new CoverStoryPage(this.getContext(), style, cover);
            coverPreview.setHoverListener((PreviewListener) this);
            leftPanel.addView(coverPreview);
            coverSection = cover;
            new CoverLoadTask(this).execute(cover);
        }
        // The base page sees only the non-cover sections; the cover is reinserted at index 0
        // afterwards, so sections keeps the same order as the full input list.
        super.updateSections(latestSections.subList(1, latestSections.size()), latestCoverImages);
        sections.add(0, cover);
    }

    protected final void loadCoverSection(Section coverSection) {
        // A section without items leaves the preview untouched.
        if (coverSection.hasItems()) {
            List<FeedItem> coverItems = coverSection.getItems();
            ActivitySummaryFormatter formatter = new ActivitySummaryFormatter(getContext());

            if (coverTitle == null) {
                // Only a non-null title view is cached, so a null result is looked up again on the
                // next load.
                final FLStaticTextView coverPreviewTitle = coverPreview.getTitleView();
                if (coverPreviewTitle != null) {
                    // Ensure it's using the custom font for this view...
                    if (style.titleTypeface != null) {
                        // The custom title font is applied through a task posted to the main
                        // thread, and only when the style defines a title typeface.
                        FlipboardManager.instance.postToMain(new CoverTitleFontRunnable(this, coverPreviewTitle));
                    }
                    coverTitle = coverPreviewTitle;
                }
            }

            if (coverTitle != null && coverItems != null) {
                // Customize the cover preview with the author summary
                final int measuredWidth = coverTitle.getMeasuredWidth();
                final int paddingLeft = coverTitle.getPaddingLeft();
                final int paddingRight = coverTitle.getPaddingRight();

                // "Prepare" layout style *before* text
                coverTitle.prepareLayout();

                coverTitle.applyFont();

                // The names of all the cover items are summarized here, and CoverTextTask applies
                // the summary on the main thread.
                String summary = formatter.summarizeNames(coverItems);

                // Set the text _after_ the above
                FlipboardManager.instance.postToMain(new CoverTextTask(this, summary));
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int childHeight = leftPanel.getMeasuredHeight();

        // the cover preview fills the top left corner
        SectionTile child = coverPreview;
        // These coordinates are relative to leftPanel, which holds the preview, so the preview
        // fills the panel's top left corner.
        child.layout(
            0,
            0,
            0 + child.getMeasuredWidth(),
            0 + child.getMeasuredHeight()
        );

        int gridLeft = l;
        // In landscape the grid starts to the right of the panel; in portrait it starts at l.
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT){
            gridLeft = l + leftPanel.getMeasuredWidth();
        }

        // The grid is bottom-aligned, since its top is the page height minus its measured height;
        // for example, 1000 minus 300 gives 700.
        gridLayout.layout(
                gridLeft,
                getHeight() - gridLayout.getMeasuredHeight(),
                r,
                b);

        // The panel's bottom is its measured height, not t plus that height.
        leftPanel.layout(
                l,
                t,
                r,
                childHeight);

        // the footer sits at the bottom left
        footer.layout(
            l + (0),
            b - (footer.getMeasuredHeight() + 0),
            l + (0) + footer.getMeasuredWidth(),
            b - (0) - 0
        );

        // position each preview over its anchor view, kept inside the grid
        for (TOCSectionPreview preview : (List<TOCSectionPreview>) previews) {
            int top;
            int left;
            // Anchor positions are screen coordinates; they are compared against grid bounds
            // shifted down by t.
            int[] viewLocation = AndroidUtil.getLocationOnScreen(preview.getAnchorView());
            //by default, we will display the page in the centre of the image
            if (viewLocation[1] + (preview.getAnchorView().getHeight() / 2) + (preview.getMeasuredHeight() / 2)
                    - preview.getPaddingBottom() > gridLayout.getBottom() + t) {
                top = viewLocation[1] + preview.getAnchorView().getHeight()
                        - preview.getMeasuredHeight() + preview.getPaddingBottom();
            } else {
                if (viewLocation[1] + (preview.getAnchorView().getHeight() / 2) - (preview.getMeasuredHeight() / 2) + preview.getPaddingTop() < gridLayout.getTop() + t) {
                    top = viewLocation[1] - preview.getPaddingTop();
                } else {
                    // Example: for an anchor at y 500 with height 100, a preview height of 170 and
                    // padding of 10, top = 500 + 50 - 75 - 10 = 465, so the 150-pixel content
                    // spans 475 to 625, centred on 550.
                    top = viewLocation[1] + (preview.getAnchorView().getHeight() / 2)
                            - ((preview.getMeasuredHeight() - preview.getPaddingTop() - preview.getPaddingBottom()) / 2) - preview.getPaddingTop();
                }
            }
            // The same three cases apply horizontally, against the grid's left and right edges
            // without the t offset.
            if (viewLocation[0] + (preview.getAnchorView().getWidth() / 2) - (preview.getMeasuredWidth() / 2) + preview.getPaddingLeft() < gridLayout.getLeft()) {
                left = viewLocation[0] - preview.getPaddingLeft();
            } else {
                if (viewLocation[0] + (preview.getAnchorView().getWidth() / 2) + (preview.getMeasuredWidth() / 2) - preview.getPaddingRight() > gridLayout.getRight()) {
                    left = viewLocation[0] + preview.getAnchorView().getWidth() - preview.getMeasuredWidth() + preview.getPaddingRight();
                } else {
                    left = viewLocation[0] + (preview.getAnchorView().getWidth() / 2)
                        - ((preview.getMeasuredWidth() - preview.getPaddingLeft() - preview.getPaddingRight()) / 2) - preview.getPaddingLeft();
                }
            }

            preview.layout(left, top, left + preview.getMeasuredWidth(), top + preview.getMeasuredHeight());
        }

    }

    @Override
    protected final void labelButtons() {
        // After the base labels, the cover preview is tagged with the tocTile and tocTile-id
        // scheme that DynamicGridLayout.applyTileAccessibility uses, with the cover stories id.
        super.labelButtons();
        if (coverPreview != null) {
            UsageTracker.tags.tag(coverPreview, "tocTile");
            UsageTracker.tags.tag(coverPreview, Strings.format("%s-%s", "tocTile", "auth/flipboard/coverstories"));
        }
    }


    /**
     * View.OnClickListener interface method.
     * @param view the view that received a click
     */
    @Override
    public void onClick(View view) {
        // Clicks do nothing while an app update is available; otherwise only coverButton opens the
        // cover section, with "toc-coverpage" passed to createIntent.
        if (!FlipboardManager.instance.hasUpdateAvailable()) {
            if (view.equals(coverButton)) {
                this.getContext().startActivity(coverSection.createIntent(this.getContext(), "toc-coverpage"));
            }
        }
    }
}
