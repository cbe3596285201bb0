/*
 * Full-screen container for an item popup that holds the inflated content and an arrow, both
 * placed next to the popup's anchor. Measuring puts the bubble above the anchor when the anchor's
 * vertical center lies in the lower half, and limits the content to the space on that side. Layout
 * then centers the arrow on the anchor, rotates and colors it for the chosen side, and places the
 * content beyond the arrow. A touch outside the content dismisses the popup.
 */
package flipboard.gui;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import flipboard.app.R;
import flipboard.util.AndroidUtil;

final class BubblePopupLayout extends FrameLayout {
    private Rect anchorRect;
    final ItemPopupWindow popup;
    ArrowView arrowView;
    private int contentTop;
    private boolean aboveAnchor;

    BubblePopupLayout(ItemPopupWindow itemPopupWindow, Context context, int layoutResID) {
        super(context);
        popup = itemPopupWindow;
        // The inflated content is stored on the popup, so the popup and this layout share the same
        // view.
        itemPopupWindow.innerView = View.inflate(context, layoutResID, null);
        addView(itemPopupWindow.innerView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        arrowView = new ArrowView(itemPopupWindow, context);
        // The arrow's size comes from the popup's width and height fields, and onMeasure measures
        // it to exactly those values.
        addView(arrowView, new LayoutParams(itemPopupWindow.width, itemPopupWindow.height));
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // A touch inside the content returns false and is not consumed here; any other touch
        // dismisses the popup and is consumed.
        if (AndroidUtil.isEventInView(event, popup.innerView)) {
            return false;
        }
        popup.dismiss();
        return true;
    }

    final View getContentView() {
        return popup.innerView;
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        arrowView.measure(MeasureSpec.makeMeasureSpec(arrowView.getLayoutParams().width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(arrowView.getLayoutParams().height, MeasureSpec.EXACTLY));
        int[] locationOnScreen = new int[2];
        popup.anchor.getLocationOnScreen(locationOnScreen);
        anchorRect = new Rect(locationOnScreen[0], locationOnScreen[1], locationOnScreen[0] + popup.anchor.getWidth(), locationOnScreen[1] + popup.anchor.getHeight());
        int size = MeasureSpec.getSize(widthMeasureSpec);
        int size2 = MeasureSpec.getSize(heightMeasureSpec);
        // For example, a screen height of 1000 with the anchor's top at 600 and a height of 100
        // gives 650 >= 500, so the bubble goes above.
        aboveAnchor = anchorRect.top + popup.anchor.getHeight() / 2 >= size2 / 2;
        // Height left for the content on the chosen side after the arrow; for example, above an
        // anchor whose top is at 600 with a 20 px arrow, this leaves 580.
        int height = (aboveAnchor ? anchorRect.top - arrowView.getMeasuredHeight() : (size2 - anchorRect.bottom) - arrowView.getMeasuredHeight());
        // The content width is capped at the smaller of the available width and the
        // item_popup_max_width dimension.
        popup.innerView.measure(MeasureSpec.makeMeasureSpec(Math.min(size, getResources().getDimensionPixelSize(R.dimen.item_popup_max_width)), MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
        setMeasuredDimension(size, size2);
    }

    @Override
    protected final void onLayout(boolean z, int i, int i2, int i3, int i4) {
        // Left edge that centers the arrow horizontally on the anchor.
        int measuredWidth = anchorRect.left + (popup.anchor.getMeasuredWidth() - arrowView.getMeasuredWidth()) / 2;
        if (aboveAnchor) {
            contentTop = anchorRect.top - arrowView.getMeasuredHeight();
            arrowView.rotation = 180;
            // The arrow color comes from offsetX above the anchor and from offsetY below it.
            popup.contentView.arrowView.setColor(popup.offsetX);
        } else {
            contentTop = anchorRect.bottom;
            arrowView.rotation = 0;
            popup.contentView.arrowView.setColor(popup.offsetY);
        }
        arrowView.layout(measuredWidth, contentTop, measuredWidth + arrowView.getMeasuredWidth(), contentTop + arrowView.getMeasuredHeight());
        int dimensionPixelSize = measuredWidth + arrowView.getMeasuredWidth() + getResources().getDimensionPixelSize(R.dimen.item_popup_arrow_margin);
        // The content's right edge lines up with the arrow's right edge plus the margin, clamped
        // to 0; for example, arrow left 300, width 20, margin 10 and content width 200 give 130.
        int max = Math.max(0, dimensionPixelSize - popup.innerView.getMeasuredWidth());
        // The content's bottom meets the arrow's top when above, and its top meets the arrow's
        // bottom when below.
        contentTop = aboveAnchor ? (anchorRect.top - popup.innerView.getMeasuredHeight()) - arrowView.getMeasuredHeight() : anchorRect.bottom + arrowView.getMeasuredHeight();
        popup.innerView.layout(max, contentTop, max + popup.innerView.getMeasuredWidth(), contentTop + popup.innerView.getMeasuredHeight());
    }

}
