package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import flipboard.app.AppIds;
import flipboard.app.DimenIds2;

/** Title bar laid out in one line: an optional icon and a title text (or a fallback view
 * when the title is hidden), followed by an action view aligned to the bottom.
 *
 * The title text is shrunk down to a minimum size when it doesn't fit the available width.
 */
public class SectionTitleView extends ViewGroup {
    private final int minTextSizePx;
    private View actionView;
    private View primaryView; // Title
    private View fallbackView; // Shown when the title is hidden
    private View iconView;

    public SectionTitleView(Context context) {
        this(context, null);
    }

    public SectionTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.minTextSizePx = getResources().getDimensionPixelSize(DimenIds2.section_title_min_text_size);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        primaryView = findViewById(AppIds.section_title_text);
        iconView = findViewById(AppIds.section_title_icon);
        fallbackView = findViewById(AppIds.section_title_fallback);
        actionView = findViewById(AppIds.section_title_action);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int availW = View.MeasureSpec.getSize(widthMeasureSpec);
        int availH = View.MeasureSpec.getSize(heightMeasureSpec);
        int offsetX = getPaddingLeft();

        // Measure the action view first and assume its full preferred width
        actionView.measure(widthMeasureSpec, heightMeasureSpec);
        offsetX += actionView.getMeasuredWidth() + getPaddingRight();
        // When the height is not EXACTLY, the measured height is the action view's height alone.
        int offsetY = actionView.getMeasuredHeight();

        // Subtract the action view width and the padding from the available space
        availW -= offsetX;

        // Grant as much space as available to the title text
        if (primaryView.getVisibility() == View.VISIBLE) {
            if (iconView != null && iconView.getVisibility() == View.VISIBLE) {
                ViewGroup.LayoutParams iconParams = iconView.getLayoutParams();
                int iconWidthSpec = View.MeasureSpec.makeMeasureSpec(iconParams.width, View.MeasureSpec.EXACTLY);
                int iconHeightSpec = View.MeasureSpec.makeMeasureSpec(iconParams.height, View.MeasureSpec.EXACTLY);
                iconView.measure(iconWidthSpec, iconHeightSpec);
                // This padding must match the one added in onLayout.
                int iconPadding = getResources().getDimensionPixelSize(DimenIds2.section_title_icon_padding);
                availW -= iconPadding + iconView.getMeasuredWidth();
                offsetX += iconPadding + iconView.getMeasuredWidth();
            }

            // Measure the text field using unspecified widthMeasureSpec
            primaryView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), heightMeasureSpec);

            // If the title field is too wide for the available field, reduce its font size
            if (primaryView.getMeasuredWidth() > availW) {
                final TextTarget textView = (TextTarget) primaryView;
                // The value scales the text size by availW over the natural width and never goes
                // below minTextSizePx. For example, size 40, availW 600 and width 800 give 30.
                final int textSizePx = Math.max((int) ((double) textView.getTextSize() * availW / primaryView.getMeasuredWidth()), minTextSizePx);
                textView.setTextSizeInUnit(TypedValue.COMPLEX_UNIT_PX, textSizePx);
                // The AT_MOST spec caps the title at availW even when the minimum size still
                // doesn't fit.
                primaryView.measure(View.MeasureSpec.makeMeasureSpec(availW, View.MeasureSpec.AT_MOST), heightMeasureSpec);
            }

            offsetX += primaryView.getMeasuredWidth();
        } else {
            fallbackView.measure(View.MeasureSpec.makeMeasureSpec(availW, View.MeasureSpec.AT_MOST), heightMeasureSpec);
            offsetX += fallbackView.getMeasuredWidth();
        }

        // When the width is not EXACTLY, it is the sum of both paddings, the action, the icon and
        // its padding, and the title or fallback.
        int measuredW = (View.MeasureSpec.getMode(widthMeasureSpec) == View.MeasureSpec.EXACTLY) ?
                View.MeasureSpec.getSize(widthMeasureSpec) : offsetX;
        int measuredH = (View.MeasureSpec.getMode(heightMeasureSpec) == View.MeasureSpec.EXACTLY) ?
                availH : offsetY;
        setMeasuredDimension(measuredW, measuredH);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // All elements are laid out from left to right in one line
        int offsetX = getPaddingLeft();
        int offsetY = b - t;

        if (primaryView.getVisibility() == View.VISIBLE) {
            if (iconView != null && iconView.getVisibility() == View.VISIBLE) {
                int yPos = (offsetY - iconView.getMeasuredHeight()) / 2;
                iconView.layout(offsetX, yPos, offsetX + iconView.getMeasuredWidth(), yPos + iconView.getMeasuredHeight());
                // This must be the same padding that onMeasure subtracted, or the title would
                // overflow into the action view.
                offsetX += iconView.getMeasuredWidth() + getResources().getDimensionPixelSize(DimenIds2.section_title_icon_padding);
            }

            int yPos = (offsetY - primaryView.getMeasuredHeight()) / 2;
            primaryView.layout(offsetX, yPos, offsetX + primaryView.getMeasuredWidth(), yPos + primaryView.getMeasuredHeight());
            offsetX += primaryView.getMeasuredWidth();
        } else {
            int yPos = (offsetY - fallbackView.getMeasuredHeight()) / 2;
            fallbackView.layout(offsetX, yPos, offsetX + fallbackView.getMeasuredWidth(), yPos + fallbackView.getMeasuredHeight());
            offsetX += fallbackView.getMeasuredWidth();
        }

        actionView.layout(offsetX, offsetY - actionView.getMeasuredHeight(),
                offsetX + actionView.getMeasuredWidth(), offsetY);
    }
}
