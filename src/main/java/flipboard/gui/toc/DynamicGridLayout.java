package flipboard.gui.toc;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import flipboard.app.DrawableRes;
import flipboard.app.FlipboardApplication;
import flipboard.gui.ContainerView;
import flipboard.gui.flip.FlipContainer;
import flipboard.service.Section;
import flipboard.service.UsageTracker;
import flipboard.util.AndroidUtil;
import flipboard.util.Log;
import flipboard.util.Strings;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Draws a fixed-size grid with arbitrary contents. Unlike a GridView, this is
 * not scrollable, and is exactly as large as the container.
 */
public class DynamicGridLayout extends ContainerView {
    /** The logger. */
    public static final Log log = Log.getLog("test");

    /**
     * cellWidth and cellHeight are set in onMeasure. getCellRect reads them, so it is only
     * meaningful after a measure pass.
     */
    int cellHeight;
    int cellWidth;
    int columns = 2;
    boolean hasFeaturedRow;
    int horizontalGap = 5;
    int layoutCount = 0;
    int rows = 3;
    int verticalGap = 5;
    final Set<View> animatingViews = new HashSet<View>();

    /** Offset used when animating tiles into place. */
    Rect animationOffset;

    private static final Rect scratchRect = new Rect();

    /**
     * Computes the bounds of the cell at the given position, skipping the
     * featured cells if there is a featured row.
     */
    static Rect getCellRect(DynamicGridLayout layout, int position, Rect rect) {
        // A featured row reserves the first two cells. As in onLayout, this shift applies only on
        // tablets when hasFeaturedRow is set. With 2 columns, position 0 maps
        // to row 1, column 0.
        if (layout.hasFeaturedRow && FlipboardApplication.instance.isTablet()) {
            position += 2;
        }
        int column = position % layout.columns;
        int row = position / layout.columns;
        if (rect == null) {
            rect = new Rect();
        }
        int paddingLeft = layout.getPaddingLeft();
        // For example, with cellWidth 100, gap 5 and paddingLeft 10, column 2 starts at 2*105+10 =
        // 220.
        rect.left = column * (layout.cellWidth + layout.horizontalGap) + paddingLeft;
        rect.top = layout.getPaddingTop() + row * (layout.cellHeight + layout.verticalGap);
        rect.right = rect.left + layout.cellWidth;
        rect.bottom = rect.top + layout.cellHeight;
        return rect;
    }

    /**
     * Programmatic constructor.
     * @param context context
     */
    public DynamicGridLayout(Context context) {
        super(context);
        this.setClipChildren(false);
    }

    /**
     * XML initializer.
     * @param context
     * @param attrs
     */
    public DynamicGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setClipChildren(false);
        Drawable drawable = context.getResources().getDrawable(DrawableRes.toc_tile_offset_drawable);
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        // The offset passed to animateLayout. For a 20x20 drawable it is (40, 40, 30, 30).
        animationOffset = new Rect(30+width/2, 30+height/2, 30, 30);
    }

    /**
     * Sets the size of this grid
     * @param rows the number of rows
     * @param columns the number of columns
     */
    public final void setGridSize(int rows, int columns) {
        // Both values must be positive: onMeasure divides by them and onLayout never ends with
        // zero columns. The change takes effect on the next measure.
        this.rows = rows;
        this.columns = columns;
    }

    /**
     * Sets the spacing between rows and colums, in pixels.
     * @param horizontalGap horizontal gap, in pixels
     * @param verticalGap vertical gap, in pixels
     */
    public final void setSpacing(int horizontalGap, int verticalGap) {
        this.horizontalGap = horizontalGap;
        this.verticalGap = verticalGap;
    }

    /**
     * Sets a row as "featured"
     */
    public final void setHasFeaturedRow() {
        this.hasFeaturedRow = true;
    }

    protected static int getAnimationDuration() {
        return 350;
    }

    /**
     * Brings each of the given views to the front.
     * @param views A list of views to bring to front
     */
    public static void bringAllToFront(List<View> views) {
        for (View view : views) {
            view.bringToFront();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // calculate the size of a single cell, based on the number of rows
        // and columns, and the dimensions of the view
        int viewWidth = MeasureSpec.getSize(widthMeasureSpec);
        int viewHeight = MeasureSpec.getSize(heightMeasureSpec);

        // Integer division drops the remainder. For example, width 620, padding 10+10, gap 5 and 2
        // columns give (600-5)/2 = 297.
        this.cellWidth = (viewWidth - this.getPaddingLeft() - this.getPaddingRight()
                - horizontalGap * (columns - 1)) / columns;
        this.cellHeight = (viewHeight - this.getPaddingTop() - this.getPaddingBottom()
                - verticalGap * (rows - 1)) / rows;

        // force every child view to be the same size as a cell
        int cellWidthSpec = MeasureSpec.makeMeasureSpec(this.cellWidth,
                MeasureSpec.EXACTLY);
        int cellHeightSpec = MeasureSpec.makeMeasureSpec(this.cellHeight,
                MeasureSpec.EXACTLY);
        for (int i = this.getChildCount() - 1; i >= 0; i--) {
            View child = this.getChildAt(i);
            child.measure(cellWidthSpec, cellHeightSpec);
        }

        // always expand to the full size we are given
        this.setMeasuredDimension(viewWidth, viewHeight);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // With no children, layoutCount and animatingViews stay unchanged.
        if (this.getChildCount() <= 0)
            return;

        int cellWidth = this.cellWidth;
        int cellHeight = this.cellHeight;

        // position each child in a grid, adding rows until every child is placed
        int childIndex = 0;
        int x, y = this.getPaddingTop();
        // There is no end condition. The loop exits only through the return once every child has a
        // cell.
        for (int row = 0; ; row++) {
            x = this.getPaddingLeft();
            int column = 0;
            // On tablets a featured first row leaves its first two cells free
            if (this.hasFeaturedRow && row == 0 && FlipboardApplication.instance.isTablet()) {
                x += 2 * (horizontalGap + cellWidth);
                column += 2;
            }

            // position each tile
            for (; column < this.columns; column++) {
                // bail out once every child has been positioned
                if (childIndex >= this.getChildCount()) {
                    // Children present at this layout are animated into their new cells next time.
                    // Children added later snap into place on their first layout.
                    this.layoutCount++;
                    // update the animatingViews sets so future layouts will be animated
                    animatingViews.clear();
                    for (int i = getChildCount() - 1; i >= 0; i--) {
                        animatingViews.add(getChildAt(i));
                    }
                    return;
                }
                View child = this.getChildAt(childIndex++);
                if (animatingViews.contains(child) &&
                    FlipContainer.canAnimate(this)) {
                    AndroidUtil.animateLayout(child, new Rect(x, y, x + cellWidth, y + cellHeight), getAnimationDuration(), animationOffset);
                } else {
                    child.layout(x, y, x + cellWidth, y + cellHeight);
                }
                x += this.horizontalGap + cellWidth;
            }
            y += this.verticalGap + cellHeight;
        }
    }

    /**
     * Tags each tile with its section id for usage tracking.
     */
    protected final void applyTileAccessibility() {
        for (int i = 0; i < getChildCount(); i++) {
            View childView = getChildAt(i);
            String sectionId = null;
            if (childView instanceof SectionTile) {
                final Section section = ((SectionTile)childView).getSection();
                if (section != null) {
                    sectionId = section.getSectionId();
                }
            } else if(childView instanceof AddSectionTile) {
                // The add tile gets a fixed identifier because it has no section.
                sectionId = "kFLAddSectionIdentifier";
            }

            // Only tag if we found a matching section
            if (sectionId != null) {
                UsageTracker.tags.tag(childView, "tocTile");
                UsageTracker.tags.tag(childView, Strings.format("%s-%s", "tocTile", sectionId));
            }
        }
    }

    /**
     * Keeps the add section tile last: a view appended at the end is
     * inserted just before that tile.
     */
    @Override
    public void addView(View child, int index) {
        final int childCount = getChildCount();

        // Ensures that a sentinel value of -1 will be at the end
        if (index < 0) {
            index = childCount;
        }

        // Special case if we're on the last view and the last view is the add section
        // tile. Insert _above_ that.
        if (index == childCount && childCount > 0 && getChildAt(childCount - 1) instanceof AddSectionTile) {
            index -= 1;
        }

        super.addView(child, index);
    }

}
