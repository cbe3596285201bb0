package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.List;

/**
 * A ViewFlipper used as a stack of screens: pushView slides a new view in from the right, popView
 * slides the top view out to the right and removes it, popToRoot goes back to the first view.
 */
public class FLViewFlipper extends ViewFlipper {
    private static final int DURATION = 250;

    public FLViewFlipper(Context context) {
        super(context);
    }

    public FLViewFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private static Animation slide(float fromX, float toX) {
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, fromX, Animation.RELATIVE_TO_PARENT, toX,
                Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 0);
        animation.setDuration(DURATION);
        return animation;
    }

    /** Adds the view on top of the stack and shows it. */
    public void pushView(View view) {
        setInAnimation(slide(1, 0));
        setOutAnimation(slide(0, -1));
        addView(view);
        setDisplayedChild(getChildCount() - 1);
    }

    /** Shows the view under the top one and removes the top view; nothing happens at the root. */
    public void popView() {
        if (isAtRoot()) {
            return;
        }
        showAndRemoveAbove(getChildCount() - 2);
    }

    /** Shows the first view and removes all the others. */
    public void popToRoot() {
        if (isAtRoot()) {
            return;
        }
        showAndRemoveAbove(0);
    }

    private void showAndRemoveAbove(int index) {
        final List<View> dropped = new ArrayList<View>();
        for (int i = index + 1; i < getChildCount(); i++) {
            dropped.add(getChildAt(i));
        }
        setInAnimation(slide(-1, 0));
        setOutAnimation(slide(0, 1));
        setDisplayedChild(index);
        // The views that were above index are dropped now; the top one still slides out, as a
        // view removed while it animates is drawn until its animation ends.
        removeAll(dropped);
    }

    final void removeAll(List<View> views) {
        for (View view : views) {
            if (view.getParent() == this) {
                removeView(view);
            }
        }
    }

    /** True when the first view (or nothing) is shown. */
    public boolean isAtRoot() {
        return getChildCount() <= 1 || getDisplayedChild() == 0;
    }
}
