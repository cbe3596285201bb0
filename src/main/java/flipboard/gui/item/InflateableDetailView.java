package flipboard.gui.item;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import flipboard.gui.actionbar.ActionMenu;
import flipboard.gui.actionbar.FLActionBar;
import flipboard.model.FeedItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the full-screen item details (web page, status, RSS article, image): inflates the
 * subclass's layout into itself and keeps the item shown. Subclasses use one of two spellings of
 * the same steps: getLayoutResource/inflateView/bindViews or getLayoutId/inflateLayout/onInflated.
 */
public abstract class InflateableDetailView extends FrameLayout implements ItemProvider {
    /** The item shown; null for a detail made for a bare url or html. */
    protected FeedItem item;
    /** The kind of detail (set by the subclass's constructor). */
    protected ButtonClickListener buttonType;
    protected ButtonClickListener detailType;

    public InflateableDetailView(Context context, FeedItem item) {
        super(context);
        this.item = item;
    }

    /** The layout inflated by inflateView(). */
    protected int getLayoutResource() {
        return getLayoutId();
    }

    /** The layout inflated by inflateLayout(). */
    protected int getLayoutId() {
        return 0;
    }

    /** Inflates getLayoutResource() into this view, then binds its views. */
    protected final void inflateView() {
        View.inflate(getContext(), getLayoutResource(), this);
        bindViews();
    }

    /** Inflates getLayoutId() into this view, then lets the subclass look up its views. */
    protected final void inflateLayout() {
        View.inflate(getContext(), getLayoutId(), this);
        onInflated();
    }

    /** Called once the layout is inflated by inflateView(). */
    protected void bindViews() {
    }

    /** Called once the layout is inflated by inflateLayout(). */
    protected void onInflated() {
    }

    /** Fades are only worth running while the view is on screen. */
    final boolean shouldAnimate() {
        return getWindowToken() != null && isShown();
    }

    /** Back was pressed: true when the view used it (its own history, say). */
    public boolean handleBackPress() {
        return false;
    }

    public final FeedItem getItem() {
        return item;
    }

    /** The item shown, so the tablet detail pages from it to its neighbours. */
    @Override
    public final FeedItem getFeedItem() {
        return item;
    }

    /**
     * The action bar over a detail: back on the left, the item's actions (like, share, social
     * card) on the right, and an optional divider along the bottom.
     */
    public static class DetailActionBar extends FLActionBar {
        private final Paint dividerPaint = new Paint();
        private boolean dividerVisible;
        private boolean detailMode;

        public DetailActionBar(Context context) {
            this(context, null);
        }

        public DetailActionBar(Context context, AttributeSet attrs) {
            super(context, attrs);
            dividerPaint.setColor(0xFFD0D0D0);
        }

        /** In detail mode the bar shows back and the item's actions, not a title. */
        public void setDetailMode(boolean detailMode) {
            this.detailMode = detailMode;
            setTitleVisible(!detailMode, false);
            showUpButton(detailMode, false);
        }

        public final boolean isDetailMode() {
            return detailMode;
        }

        public void setBackButtonVisible(boolean shown, boolean animate) {
            showUpButton(shown, animate);
        }

        public void setLeftButtonVisible(boolean shown, boolean animate) {
            showUpButton(shown, animate);
        }

        public void setRightButtonVisible(boolean shown, boolean animate) {
            setMenuVisible(shown, animate);
        }

        public void setDividerVisible(boolean shown, boolean animate) {
            dividerVisible = shown;
            invalidate();
        }

        public ActionMenu getActionMenu() {
            return getMenu();
        }

        public void setActionMenu(ActionMenu menu) {
            setMenu(menu);
        }

        /** The items of the bar's menu, in order. */
        public List<MenuItem> getMenuItems() {
            List<MenuItem> items = new ArrayList<MenuItem>();
            ActionMenu actionMenu = getMenu();
            if (actionMenu != null) {
                for (int i = 0; i < actionMenu.size(); i++) {
                    items.add(actionMenu.getItemAt(i));
                }
            }
            return items;
        }

        @Override
        protected void dispatchDraw(Canvas canvas) {
            super.dispatchDraw(canvas);
            if (dividerVisible) {
                canvas.drawRect(0, getHeight() - 1, getWidth(), getHeight(), dividerPaint);
            }
        }
    }
}
