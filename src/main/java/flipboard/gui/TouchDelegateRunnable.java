/*
 * Enlarges a toggle button's touch area by giving its parent a touch delegate whose rectangle is
 * the button's hit rect grown by the padding on every side.
 */
package flipboard.gui;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewParent;
import android.widget.ToggleButton;

final class TouchDelegateRunnable implements Runnable {
    final FLToggleButton toggle;
    final ViewParent parent;
    final ToggleButton button;
    final int padding;

    TouchDelegateRunnable(FLToggleButton fLToggleButton, ViewParent viewParent, ToggleButton toggleButton, int i) {
        toggle = fLToggleButton;
        parent = viewParent;
        button = toggleButton;
        padding = i;
    }

    @Override
    public final void run() {
        // Does nothing if the button no longer belongs to the parent captured when this runnable
        // was created.
        if (parent == button.getParent()) {
            Rect rect = new Rect();
            button.getHitRect(rect);
            // For example, a hit rect from 10,10 to 50,50 with padding 8 becomes 2,2 to 58,58.
            rect.right += padding;
            rect.left -= padding;
            rect.top -= padding;
            rect.bottom += padding;
            TouchDelegate touchDelegate = new TouchDelegate(rect, button);
            ((View) parent).setTouchDelegate(touchDelegate);
        }
    }
}
