/*
 * Positions the popup's list next to the anchor view and closes the popup when a touch lands
 * outside the list. onLayout centers the list horizontally on the anchor, keeping it within the
 * margins.
 */
package flipboard.gui.actionbar;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import flipboard.util.AndroidUtil;
import flipboard.util.TextUtil;

final class PopupLayout extends FrameLayout {
    final ActionPopup popup;
    private boolean aboveAnchor;
    private int left;
    private int top;

    PopupLayout(ActionPopup popup2, Context context) {
        super(context);
        this.popup = popup2;
    }

    public final boolean onTouchEvent(MotionEvent event) {
        // Outside touches dismiss through the action bar and are consumed; touches inside return
        // false.
        if (!AndroidUtil.isEventInside(event, this.popup.scrollView)) {
            this.popup.actionBar.dismissPopup();
            return true;
        }
        return false;
    }

    protected final void onLayout(boolean changed, int left2, int top2, int right, int bottom) {
        int rootHeight;
        int width = this.popup.scrollView.getMeasuredWidth();
        int height = this.popup.scrollView.getMeasuredHeight();
        // right and bottom become this layout's width and height; right is later reused as the
        // largest allowed left edge, then as the anchor's vertical center.
        right -= left2;
        bottom -= top2;
        Rect anchor = null;
        if (this.popup.anchorView != null) {
            int[] location = AndroidUtil.getScreenLocation(this.popup.anchorView);
            anchor = new Rect(location[0], location[1], location[0] + this.popup.anchorView.getWidth(), location[1] + this.popup.anchorView.getHeight());
        }
        if (anchor == null) {
            // With no anchor, a zero-size point at the bottom center is used; its center equals
            // bottom, so for a non-negative height the list opens above it.
            anchor = new Rect(right / 2, bottom, right / 2, bottom);
        }
        MarginLayoutParams lp = (MarginLayoutParams) this.popup.scrollView.getLayoutParams();
        left2 = 0 + lp.leftMargin;
        right = (right - width) - lp.rightMargin;
        // Example: layout 1080 by 1920, list 400 by 600, no margins, anchor at 900,100 sized 120
        // by 120: centerX 960 gives 760, clamped to 680, and center y 160 is under 960, so top is
        // 220.
        this.left = TextUtil.clamp(anchor.centerX() - (width / 2), left2, right);
        right = anchor.top + (anchor.height() / 2);
        rootHeight = bottom / 2;
        // The popup opens above the anchor when the anchor sits in the lower half.
        this.aboveAnchor = right >= rootHeight;
        this.top = this.aboveAnchor ? anchor.top - height : anchor.bottom;
        this.popup.scrollView.layout(this.left, this.top, this.left + width, this.top + height);
    }
}
