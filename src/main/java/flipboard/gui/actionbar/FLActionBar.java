/*
 * A one-row bar that lays out the up button, then the activity's title or the layout's own views
 * from the left, and the menu's action buttons and overflow button from the right. The ActionMenu
 * drives the right side: syncMenu runs on every updateMenu and every measure. It turns each item
 * shown as an action into an ImageButton, plus a text label when showText is set, and rebuilds
 * those views only when the shown items or their parents changed. A click goes to the item's own
 * listener first, or else to the activity as a menu selection; the activity is found by unwrapping
 * the context. Enabled items not shown as actions open in an ActionPopup, which is held until it
 * is dismissed, the menu is replaced or the bar is detached. The DisplayMode sets the colour of
 * the title and labels, and an optional shadow is drawn over the children along the bottom edge.
 */
package flipboard.gui.actionbar;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import flipboard.app.DimenIds2;
import flipboard.service.FlipboardManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The bar at the top of a screen. From left to right: the up button (up, back and home are one
 * button; it sends android.R.id.home to the activity), the views the layout puts inside the bar
 * (or else the activity's title), then on the right one button per enabled menu item shown as an
 * action, and an overflow button that lists the other items in an ActionPopup.
 * <p>
 * The (boolean, boolean) setters take (shown, animate): with animate set, a change of an attached
 * bar fades in or out.
 */
public class FLActionBar extends ViewGroup {
    /**
     * Top colour of the shadow gradient, a translucent black that fades to fully transparent (0)
     * at the bar's bottom edge.
     */
    private static final int SHADOW_COLOR = 0x40000000;
    private static final int GREY_COLOR = 0xFF8C8C8C;
    private static final int TEXT_COLOR = 0xFF222222;

    /**
     * May become null through setMenu; syncMenu and getOverflowItems both check for null before
     * reading it.
     */
    protected ActionMenu menu;
    protected DisplayMode displayMode = DisplayMode.NORMAL;
    private final ImageButton upButton;
    private final ImageButton overflowButton;
    private final TextView titleView;
    /**
     * Indexed in parallel with actionViewItems. A showText item adds two entries, its button and
     * then its label, so its label sits to the right of its button.
     */
    private final List<View> actionViews = new ArrayList<View>();
    /** The item of each of actionViews, and the items that have a button, in menu order. */
    private final List<ActionMenuItem> actionViewItems = new ArrayList<ActionMenuItem>();
    /**
     * Compared with the freshly computed shown items to decide whether syncMenu must rebuild;
     * updateMenu clears it to force a rebuild.
     */
    private final List<ActionMenuItem> actionItems = new ArrayList<ActionMenuItem>();
    /** Title labels of items that show their text; also in actionViews. */
    private final List<TextView> labels = new ArrayList<TextView>();
    /**
     * Non-null while the overflow list is open; showOverflowMenu refuses to open a second one
     * until this is cleared.
     */
    private ActionPopup popup;
    /**
     * Used as the bar's height unless the parent imposes an exact height.
     */
    private int barHeight;
    private boolean compact;
    private boolean titleVisible = true;
    /**
     * Remembered so that syncMenu keeps the buttons hidden after setMenuVisible(false), even
     * across rebuilds.
     */
    private boolean actionsVisible = true;
    private boolean shadowVisible;
    private final GradientDrawable shadow;

    public FLActionBar(Context context) {
        this(context, null);
    }

    public FLActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        this.menu = new ActionMenu(context);
        this.barHeight = (int) getResources().getDimension(DimenIds2.action_bar_height);
        this.shadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{SHADOW_COLOR, 0});

        this.upButton = makeButton(flipboard.app.R.drawable.action_bar_up);
        // With this id, the button's click reaches the activity as the same id the platform uses
        // for home.
        this.upButton.setId(android.R.id.home);
        this.upButton.setVisibility(GONE);
        this.upButton.setOnClickListener(new OnClickListener() {
            public final void onClick(View v) {
                Activity activity = getActivity();
                if (activity != null) {
                    // The activity receives an item built only to carry android.R.id.home, so code
                    // handling the platform home selection also handles this button.
                    activity.onMenuItemSelected(android.R.id.home, new ActionMenuItem(getContext(), 0, android.R.id.home, 0, null));
                }
            }
        });
        this.overflowButton = makeButton(flipboard.app.R.drawable.action_bar_overflow);
        this.overflowButton.setVisibility(GONE);
        this.overflowButton.setOnClickListener(new OnClickListener() {
            public final void onClick(View v) {
                showOverflowMenu();
            }
        });
        this.titleView = new TextView(context);
        this.titleView.setSingleLine(true);
        this.titleView.setEllipsize(TextUtils.TruncateAt.END);
        this.titleView.setGravity(Gravity.CENTER_VERTICAL);
        this.titleView.setTextSize(18);
        this.titleView.setVisibility(GONE);
        // Added without requesting layout, as the bar is still being constructed. The overflow
        // button goes in last, so addAction's inserts land before it in child order.
        addViewInLayout(this.upButton, -1, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT), true);
        addViewInLayout(this.titleView, -1, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT), true);
        addViewInLayout(this.overflowButton, -1, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT), true);
        applyColors();
    }

    private ImageButton makeButton(int iconRes) {
        ImageButton button = new ImageButton(getContext());
        button.setImageResource(iconRes);
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setScaleType(ImageView.ScaleType.CENTER);
        return button;
    }

    /**
     * Follows getBaseContext through each ContextWrapper until an Activity turns up. It returns
     * null for a context that is neither, for example an application context, and every caller
     * then skips its work.
     */
    final Activity getActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Once inflation is done the layout's children are known, so whether the title may show
        // can be decided.
        updateTitle();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The activity's title may have been set after inflation, so the title is read again on
        // attach.
        updateTitle();
        trackClickableItems();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Closes the overflow list before the bar leaves its window, so the popup does not outlive
        // it.
        dismissPopup();
        super.onDetachedFromWindow();
    }

    /** True for the views the layout put inside the bar, as opposed to the bar's own buttons. */
    private boolean isLayoutChild(View child) {
        // Anything other than the three fixed views and the menu views counts, so views the layout
        // inflates into the bar are found by exclusion.
        return child != upButton && child != titleView && child != overflowButton && !actionViews.contains(child);
    }

    private boolean hasLayoutChildren() {
        for (int i = 0; i < getChildCount(); i++) {
            if (isLayoutChild(getChildAt(i))) {
                return true;
            }
        }
        return false;
    }

    /** The activity's title is shown only when the layout gave the bar no views of its own. */
    private void updateTitle() {
        Activity activity = getActivity();
        // Without an activity or a title, the previous text stays; visibility is still recomputed
        // below.
        if (activity != null && activity.getTitle() != null) {
            titleView.setText(activity.getTitle());
        }
        // The title shows only when title display is on, the layout put no views in the bar, and
        // the text is not empty.
        boolean show = titleVisible && !hasLayoutChildren() && titleView.getText().length() > 0;
        titleView.setVisibility(show ? VISIBLE : GONE);
    }

    public void setMenu(ActionMenu menu) {
        // An open popup lists the old menu's items, so it is closed before the swap.
        dismissPopup();
        this.menu = menu;
        updateMenu();
    }

    public ActionMenu getMenu() {
        return menu;
    }

    /** Rebuilds the action buttons from the menu, then lays the bar out again. */
    public void updateMenu() {
        // With actionItems emptied, any non-empty list of shown items fails the equality check in
        // syncMenu, so every action view is recreated.
        actionItems.clear();
        syncMenu();
        requestLayout();
        invalidate();
    }

    /**
     * Gives each item shown as an action its button (an enabled item, or one whose button was made),
     * when the menu's items or buttons changed since; a button shows while its item is enabled.
     */
    private void syncMenu() {
        List<ActionMenuItem> shown = new ArrayList<ActionMenuItem>();
        for (int i = 0; menu != null && i < menu.size(); i++) {
            ActionMenuItem item = menu.getItemAt(i);
            // An item qualifies when showAsAction is set and it is enabled or already has a
            // button. A disabled item that had a button keeps its slot, and its button is only
            // hidden below.
            if (item.showAsAction != 0 && (item.isEnabled() || item.actionView != null)) {
                shown.add(item);
            }
        }
        // List.equals compares the items in order. Even then, every item's button must still be a
        // child of this bar, or the views are rebuilt.
        boolean same = shown.equals(actionItems);
        for (int i = 0; same && i < shown.size(); i++) {
            same = shown.get(i).actionView != null && shown.get(i).actionView.getParent() == this;
        }
        if (!same) {
            // Only views still attached to this bar are removed; ones that already moved elsewhere
            // are left alone.
            for (View view : actionViews) {
                if (view.getParent() == this) {
                    removeViewInLayout(view);
                }
            }
            actionViews.clear();
            actionViewItems.clear();
            labels.clear();
            actionItems.clear();
            for (final ActionMenuItem item : shown) {
                ImageButton view = item.createActionView();
                // A view can have only one parent, and adding one that has a parent throws, so the
                // button is detached from any other group first.
                if (view.getParent() instanceof ViewGroup) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                view.setOnClickListener(new OnClickListener() {
                    public final void onClick(View v) {
                        onItemClicked(item);
                    }
                });
                addAction(view, item);
                if (item.showText) {
                    // The title, right of the button, clicks like it.
                    TextView label = new TextView(getContext());
                    label.setText(item.getTitle());
                    label.setSingleLine(true);
                    label.setGravity(Gravity.CENTER_VERTICAL);
                    // Starts with the title's current colour; applyColors updates it later through
                    // the labels list.
                    label.setTextColor(titleView.getCurrentTextColor());
                    label.setOnClickListener(new OnClickListener() {
                        public final void onClick(View v) {
                            onItemClicked(item);
                        }
                    });
                    labels.add(label);
                    addAction(label, item);
                }
            }
        }
        // Runs whether or not anything was rebuilt. Each button shows only while actions are
        // visible and its item is enabled, and the overflow button only when there are overflow
        // items.
        for (int i = 0; i < actionViews.size(); i++) {
            setShown(actionViews.get(i), actionsVisible && actionViewItems.get(i).isEnabled());
        }
        setShown(overflowButton, actionsVisible && !getOverflowItems().isEmpty());
    }

    private void addAction(View view, ActionMenuItem item) {
        actionViews.add(view);
        actionViewItems.add(item);
        if (!actionItems.contains(item)) {
            actionItems.add(item);
        }
        // Child order does not decide placement, because onLayout places action views by their
        // order in actionViews. The flag avoids a layout request, since this can run inside
        // onMeasure.
        addViewInLayout(view, getChildCount() - 1, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT), true);
    }

    private static void setShown(View view, boolean shown) {
        // Touches visibility only when it actually changes, and never animates, unlike show().
        if ((view.getVisibility() == VISIBLE) != shown) {
            view.setVisibility(shown ? VISIBLE : GONE);
        }
    }

    /** An item's own click listener runs first; otherwise the activity gets it as a menu selection. */
    final void onItemClicked(ActionMenuItem item) {
        // performClick returning true means the item handled the click itself, and the activity is
        // not told. Otherwise the activity gets the item with feature id -1.
        if (!item.performClick()) {
            Activity activity = getActivity();
            if (activity != null) {
                activity.onMenuItemSelected(-1, item);
            }
        }
    }

    public void refresh() {
        updateMenu();
        updateTitle();
    }

    public void refreshItems() {
        // a section's update asks from the feed's thread; the bar is rebuilt on the UI thread
        FlipboardManager.instance.runOnMainThread(new Runnable() {
            public void run() {
                updateMenu();
            }
        });
    }

    /** Hook for subclasses that register their buttons for usage tracking; called on attach. */
    public void trackClickableItems() {
    }

    /**
     * Recomputed from the menu on every call. Only enabled items with showAsAction zero are
     * listed, so disabled overflow items never appear.
     */
    final List<ActionMenuItem> getOverflowItems() {
        List<ActionMenuItem> items = new ArrayList<ActionMenuItem>();
        if (menu != null) {
            for (int i = 0; i < menu.size(); i++) {
                ActionMenuItem item = menu.getItemAt(i);
                if (item.showAsAction == 0 && item.isEnabled()) {
                    items.add(item);
                }
            }
        }
        return items;
    }

    /** Opens the overflow list next to the overflow button; does nothing without overflow items. */
    public void showOverflowMenu() {
        Activity activity = getActivity();
        List<ActionMenuItem> items = getOverflowItems();
        // Does nothing when a list is already open, there is no activity, or no item qualifies. A
        // hidden overflow button is not passed as the anchor; null is passed instead.
        if (popup != null || activity == null || items.isEmpty()) {
            return;
        }
        popup = new ActionPopup(activity, this, overflowButton.getVisibility() == VISIBLE ? overflowButton : null, items);
        popup.showDeferred();
    }

    /** Returns true when an open overflow list was closed. */
    public boolean dismissOverflowMenu() {
        // The boolean lets a caller tell whether this call closed anything.
        if (popup == null) {
            return false;
        }
        dismissPopup();
        return true;
    }

    public void dismissPopup() {
        if (popup != null) {
            popup.dismiss();
            popup = null;
        }
    }

    public boolean isPopupShowing() {
        return popup != null;
    }

    public void setTheme(DisplayMode mode) {
        // Only the title and text labels change colour here; the icons are not touched.
        this.displayMode = mode;
        applyColors();
    }

    public void setInverted(boolean inverted) {
        setTheme(inverted ? DisplayMode.INVERTED : DisplayMode.NORMAL);
    }

    public void setInverted(boolean inverted, boolean animate) {
        setInverted(inverted);
    }

    /** White icons and title when set (for dark backgrounds). */
    public void applyIconStyle(boolean white) {
        setInverted(white);
    }

    private void applyColors() {
        int color;
        // INVERTED gives white, GREY gives the grey, and NORMAL (the default branch) gives the
        // dark text colour.
        switch (displayMode) {
            case INVERTED:
                color = Color.WHITE;
                break;
            case GREY:
                color = GREY_COLOR;
                break;
            default:
                color = TEXT_COLOR;
                break;
        }
        titleView.setTextColor(color);
        for (TextView label : labels) {
            label.setTextColor(color);
        }
    }

    public void setBarHeight(int height) {
        // Takes effect on the next measure, and only when the parent does not set an exact height.
        this.barHeight = height;
        requestLayout();
    }

    /** Narrower buttons, for bars inside small panels. */
    public void useCompactLayout() {
        // Buttons become three quarters of the inner height wide instead of square.
        this.compact = true;
        requestLayout();
    }

    private void show(View view, boolean shown, boolean animate) {
        int visibility = shown ? VISIBLE : GONE;
        // Returns early when the view is already in the requested state, so a repeated call does
        // not restart the fade.
        if (view.getVisibility() == visibility) {
            return;
        }
        view.setVisibility(visibility);
        // The 200 ms fade runs only when animation is asked for and the bar is attached to a
        // window.
        if (animate && getWindowToken() != null) {
            AlphaAnimation fade = shown ? new AlphaAnimation(0, 1) : new AlphaAnimation(1, 0);
            fade.setDuration(200);
            view.startAnimation(fade);
        }
    }

    /** Shows or hides the up (back, home) button. */
    public void showUpButton(boolean shown, boolean animate) {
        show(upButton, shown, animate);
    }

    public void showBackButton(boolean shown, boolean animate) {
        showUpButton(shown, animate);
    }

    public void setHomeVisible(boolean shown, boolean animate) {
        showUpButton(shown, animate);
    }

    public void setLeftButtonsVisible(boolean shown, boolean animate) {
        showUpButton(shown, animate);
    }

    public void showFAB(boolean shown, boolean animate) {
        showUpButton(shown, animate);
    }

    public void configure(boolean shown, boolean animate) {
        showUpButton(shown, animate);
    }

    public void setup(boolean shown, boolean animate) {
        showUpButton(shown, animate);
    }

    public void setDisplayOptions(boolean shown, boolean animate) {
        showUpButton(shown, animate);
    }

    public void setTitleVisible(boolean shown, boolean animate) {
        // Visibility is recomputed by updateTitle, so with views of the layout inside the bar the
        // title stays hidden even when set visible.
        this.titleVisible = shown;
        updateTitle();
    }

    /** Shows or hides the menu's buttons and the overflow button. */
    public void setMenuVisible(boolean shown, boolean animate) {
        // Each button still needs its item to be enabled, and the overflow button needs overflow
        // items, just as in syncMenu.
        this.actionsVisible = shown;
        for (int i = 0; i < actionViews.size(); i++) {
            show(actionViews.get(i), shown && actionViewItems.get(i).isEnabled(), animate);
        }
        show(overflowButton, shown && !getOverflowItems().isEmpty(), animate);
    }

    public void setActionsVisible(boolean shown, boolean animate) {
        setMenuVisible(shown, animate);
    }

    public void showMenuButton(boolean shown, boolean animate) {
        setMenuVisible(shown, animate);
    }

    /** A soft shadow along the bottom edge of the bar. */
    public void showShadow(boolean shown, boolean animate) {
        this.shadowVisible = shown;
        // No fade; the shadow appears or goes on the next dispatchDraw.
        invalidate();
    }

    public void setShowShadow(boolean shown, boolean animate) {
        showShadow(shown, animate);
    }

    private int buttonWidth(int height) {
        // Integer arithmetic: an inner height of 50 gives 37 when compact, and 50 otherwise.
        return compact ? height * 3 / 4 : height;
    }

    /** A button whose icon (one with a word on it) is wider than the button gets the icon's width and a gap. */
    private int wider(View button, int buttonSpec) {
        // Every view passed here is an ImageButton, since labels take the other branch in
        // onMeasure.
        android.graphics.drawable.Drawable icon = ((ImageView) button).getDrawable();
        // Adds 8 dp of gap to the icon's own width. With density 2 and a 120 px icon this gives
        // 136 px, which beats a 96 px button spec and is used exactly.
        int width = icon == null ? 0 : icon.getIntrinsicWidth() + (int) (8 * getResources().getDisplayMetrics().density);
        return width > MeasureSpec.getSize(buttonSpec) ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY) : buttonSpec;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height;
        // EXACTLY takes the parent's height and AT_MOST caps barHeight by it. For example, a
        // barHeight of 56 under AT_MOST 40 gives 40; an unspecified height gives barHeight.
        switch (MeasureSpec.getMode(heightMeasureSpec)) {
            case MeasureSpec.EXACTLY:
                height = MeasureSpec.getSize(heightMeasureSpec);
                break;
            case MeasureSpec.AT_MOST:
                height = Math.min(barHeight, MeasureSpec.getSize(heightMeasureSpec));
                break;
            default:
                height = barHeight;
                break;
        }
        int inner = Math.max(0, height - getPaddingTop() - getPaddingBottom());
        // Syncing here keeps the buttons in step with the menu even when nobody called updateMenu;
        // views it adds or removes do not trigger another layout request.
        syncMenu();
        int buttonSpec = MeasureSpec.makeMeasureSpec(buttonWidth(inner), MeasureSpec.EXACTLY);
        int innerSpec = MeasureSpec.makeMeasureSpec(inner, MeasureSpec.EXACTLY);
        int used = getPaddingLeft() + getPaddingRight();
        // Buttons first, then the layout's views and the title share what is left.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE && (child == upButton || child == overflowButton || actionViews.contains(child))) {
                child.measure(labels.contains(child) ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED) : wider(child, buttonSpec), innerSpec);
                used += child.getMeasuredWidth();
            }
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE && (child == titleView || isLayoutChild(child))) {
                // Each title or layout child gets what is left after everything measured before
                // it, so earlier children win. At width 400 with 200 used, the first gets up to
                // 200; if it takes 150, the next gets 50.
                int room = Math.max(0, width - used);
                LayoutParams lp = child.getLayoutParams();
                // A fixed width is capped by the room left, MATCH_PARENT takes all of it exactly,
                // and WRAP_CONTENT or missing params may take up to it.
                int widthSpec = lp != null && lp.width >= 0
                        ? MeasureSpec.makeMeasureSpec(Math.min(lp.width, room), MeasureSpec.EXACTLY)
                        : MeasureSpec.makeMeasureSpec(room, lp != null && lp.width == LayoutParams.MATCH_PARENT ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
                // A fixed height is capped by the inner height and WRAP_CONTENT may use up to it;
                // MATCH_PARENT or missing params fill it exactly.
                int heightSpec = lp != null && lp.height >= 0
                        ? MeasureSpec.makeMeasureSpec(Math.min(lp.height, inner), MeasureSpec.EXACTLY)
                        : MeasureSpec.makeMeasureSpec(inner, lp != null && lp.height == LayoutParams.WRAP_CONTENT ? MeasureSpec.AT_MOST : MeasureSpec.EXACTLY);
                child.measure(widthSpec, heightSpec);
                used += child.getMeasuredWidth();
            }
        }
        // With no width given by the parent, the bar is as wide as its measured children plus
        // padding.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            width = used;
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int top = getPaddingTop();
        int inner = (b - t) - getPaddingTop() - getPaddingBottom();
        int left = getPaddingLeft();
        // The up button is not a layout child, so it is placed here once and skipped by the loop
        // below.
        if (upButton.getVisibility() != GONE) {
            left = place(upButton, left, top, inner);
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE && (child == titleView || isLayoutChild(child))) {
                left = place(child, left, top, inner);
            }
        }
        int right = (r - l) - getPaddingRight();
        // The right side fills from the edge inward: first the overflow button, then the action
        // views in reverse list order, so the first action item ends up leftmost in its group.
        if (overflowButton.getVisibility() != GONE) {
            right -= overflowButton.getMeasuredWidth();
            place(overflowButton, right, top, inner);
        }
        for (int i = actionViews.size() - 1; i >= 0; i--) {
            View view = actionViews.get(i);
            if (view.getVisibility() != GONE) {
                right -= view.getMeasuredWidth();
                place(view, right, top, inner);
            }
        }
    }

    /** Lays the child out at x, centred vertically; returns the x after it. */
    private static int place(View child, int x, int top, int inner) {
        // Centres the child in the padded area; with an inner height of 56 and a child 40 tall, y
        // is top plus 8.
        int y = top + (inner - child.getMeasuredHeight()) / 2;
        child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
        return x + child.getMeasuredWidth();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The shadow is drawn after the children, so it lies over them.
        super.dispatchDraw(canvas);
        if (shadowVisible) {
            // 4 dp but at least 1 px; at density 1.5 this is a 6 px strip painted inside the bar's
            // bottom edge.
            int size = Math.max(1, (int) (4 * getResources().getDisplayMetrics().density));
            shadow.setBounds(0, getHeight() - size, getWidth(), getHeight());
            shadow.draw(canvas);
        }
    }
}
