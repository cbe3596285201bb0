package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

/**
 * A view group that knows where its pages stand relative to the page on screen: 0 for the page
 * shown, 1 for the next one and so on. Flip views override indexOfView; a view inside one finds
 * its position with getWindowPosition.
 */
public abstract class ContainerView extends ViewGroup {

    public ContainerView(Context context) {
        super(context);
    }

    public ContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The page offset of this view from the page shown, or Integer.MIN_VALUE when the view is not
     * in a window's hierarchy.
     */
    public int getWindowPosition() {
        View child = this;
        ViewParent parent = getParent();
        while (parent instanceof View) {
            if (parent instanceof ContainerView) {
                return ((ContainerView) parent).indexOfView(child);
            }
            child = (View) parent;
            parent = parent.getParent();
        }
        return parent == null ? Integer.MIN_VALUE : 0;
    }

    /** The page offset of a descendant; a plain container puts all of it where it stands itself. */
    public int indexOfView(View view) {
        return getWindowPosition();
    }

    /** The index of the page shown (0 for a container without pages). */
    public int getPageTotalOffset() {
        return 0;
    }

    /** How many pages the container keeps ready at most. */
    protected int computeMaxPages() {
        return 1;
    }
}
