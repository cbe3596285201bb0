/*
 * Holds one menu entry's title, icon, checked and enabled flags, shortcuts and click listener, and
 * builds the ImageButton the bar shows for it. setIconResource stores only an id, and getIcon
 * turns it into a Drawable on first use and caches it. createActionView creates the button once,
 * as a toggle button when the item is checkable at that moment, and later icon or checked changes
 * are pushed into that button while it exists. performClick hands the item to its listener, and
 * detachActionView drops the button so the next createActionView builds a fresh one.
 */
package flipboard.gui.actionbar;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.ActionProvider;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import flipboard.app.LayoutRes;
import flipboard.gui.FLToggleImageButton;
import flipboard.gui.MessageToast;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public final class ActionMenuItem implements MenuItem {
    /**
     * Cached drawable, null until getIcon loads iconResId or setIcon supplies one.
     */
    Drawable icon;
    /**
     * 0 means no resource, in which case getIcon returns icon as it stands, possibly null.
     */
    int iconResId;
    int showAsAction;
    int itemId;
    char alphabeticShortcut;
    boolean checkable;
    boolean checked;
    Context context;
    int groupId;
    boolean enabled;
    char numericShortcut;
    Intent intent;
    int order;
    /**
     * Created by createActionView or supplied through setActionView; null again after
     * detachActionView removes it from its parent.
     */
    ImageButton actionView;
    private OnMenuItemClickListener clickListener;
    CharSequence title;
    /** The bar shows the title next to the item's button. */
    boolean showText;

    public final View getActionView() {
        return createActionView();
    }

    public final MenuItem setActionProvider(ActionProvider actionProvider) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public final MenuItem setActionView(int resId) {
        // Inflated with no parent; the layout's root must be an ImageButton or the cast throws
        // ClassCastException.
        this.actionView = (ImageButton) View.inflate(this.context, resId, null);
        return this;
    }

    public final MenuItem setActionView(View view) {
        this.actionView = (ImageButton) view;
        return this;
    }

    public final MenuItem setAlphabeticShortcut(char alphaChar) {
        this.alphabeticShortcut = alphaChar;
        return this;
    }

    public final MenuItem setCheckable(boolean checkable) {
        this.checkable = checkable;
        return this;
    }

    public final MenuItem setChecked(boolean checked) {
        // Goes through setCheckedState, so the value is dropped unless the item is already
        // checkable.
        return setCheckedState(checked);
    }

    public final MenuItem setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public final MenuItem setIcon(int iconRes) {
        return setIconResource(iconRes);
    }

    /**
     * A drawable set here takes precedence over an earlier resource, because getIcon loads
     * iconResId only while icon is null.
     */
    public final MenuItem setIcon(Drawable icon2) {
        this.icon = icon2;
        return this;
    }

    public final MenuItem setIntent(Intent intent2) {
        this.intent = intent2;
        return this;
    }

    public final MenuItem setNumericShortcut(char numericChar) {
        this.numericShortcut = numericChar;
        return this;
    }

    public final MenuItem setOnActionExpandListener(OnActionExpandListener listener) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public final MenuItem setOnMenuItemClickListener(OnMenuItemClickListener menuItemClickListener) {
        this.clickListener = menuItemClickListener;
        return this;
    }

    public final MenuItem setShortcut(char numericChar, char alphaChar) {
        this.numericShortcut = numericChar;
        this.alphabeticShortcut = alphaChar;
        return this;
    }

    public final MenuItem setShowAsActionFlags(int actionEnum) {
        this.showAsAction = actionEnum;
        return this;
    }

    public final MenuItem setTitle(int titleRes) {
        // Resolves the string immediately and stores the text, not the resource id.
        this.title = this.context.getString(titleRes);
        return this;
    }

    public final MenuItem setTitle(CharSequence title2) {
        this.title = title2;
        return this;
    }

    public final MenuItem setTitleCondensed(CharSequence titleCondensed) {
        return this;
    }

    public final MenuItem setVisible(boolean visible) {
        return this;
    }

    public ActionMenuItem(Context context2, int groupId2, int id, int order2, CharSequence title2) {
        // ActionMenu.addItem overrides this default to 0 right after construction.
        this.showAsAction = 1;
        this.enabled = true;
        this.groupId = groupId2;
        this.itemId = id;
        this.order = order2;
        this.title = title2;
        this.context = context2;
    }

    public final boolean performClick() {
        // False when no listener is set; otherwise whatever the listener returns.
        return this.clickListener != null && this.clickListener.onMenuItemClick(this);
    }

    public final int getItemId() {
        return this.itemId;
    }

    public final int getGroupId() {
        return this.groupId;
    }

    public final int getOrder() {
        return this.order;
    }

    public final CharSequence getTitle() {
        return this.title;
    }

    public final CharSequence getTitleCondensed() {
        // Returns the full title, since no condensed form is stored.
        return this.title;
    }

    public final ActionMenuItem setIconResource(int iconRes) {
        this.iconResId = iconRes;
        // Clearing the cache makes getIcon load the new resource; without it the old image would
        // persist. Example: after setIcon(d) then setIconResource(r), getIcon returns the drawable
        // for r, not d.
        this.icon = null;
        if (this.actionView != null) {
            // Updates an existing button so the bar reflects the change without rebuilding it.
            this.actionView.setImageDrawable(getIcon());
        }
        return this;
    }

    public final Drawable getIcon() {
        // Loads at most once per resource; later calls return the cached drawable until
        // setIconResource or setIcon replaces it.
        if (this.icon == null && this.iconResId != 0) {
            this.icon = this.context.getResources().getDrawable(this.iconResId);
        }
        return this.icon;
    }

    public final Intent getIntent() {
        return this.intent;
    }

    public final char getNumericShortcut() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public final char getAlphabeticShortcut() {
        return this.alphabeticShortcut;
    }

    public final ActionMenuItem markCheckable() {
        this.checkable = true;
        return this;
    }

    public final boolean isCheckable() {
        return this.checkable;
    }

    public final ActionMenuItem setCheckedState(boolean isChecked) {
        // A non-checkable item ignores the call entirely, so markCheckable must precede the first
        // setCheckedState.
        if (this.checkable) {
            this.checked = isChecked;
            // The cast expects a toggle button, which createActionView inflates when the item was
            // checkable at creation.
            if (this.actionView != null) {
                ((FLToggleImageButton) this.actionView).setChecked(isChecked);
            }
        }
        return this;
    }

    public final boolean isChecked() {
        return this.checked;
    }

    public final boolean isVisible() {
        return true;
    }

    public final ActionMenuItem setEnabledState(boolean enabled2) {
        this.enabled = enabled2;
        return this;
    }

    public final boolean isEnabled() {
        return this.enabled;
    }

    public final boolean hasSubMenu() {
        return false;
    }

    public final SubMenu getSubMenu() {
        return null;
    }

    public final ActionMenuItem setShowText(boolean showText) {
        this.showText = showText;
        return this;
    }

    public final ActionMenuItem setClickListener(OnMenuItemClickListener listener) {
        // Writes the same field as setOnMenuItemClickListener, but returns ActionMenuItem so calls
        // can chain into setEnabledState and setShowAsAction.
        this.clickListener = listener;
        return this;
    }

    public final ContextMenu.ContextMenuInfo getMenuInfo() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Writes the same field as setShowAsActionFlags, without returning the item.
     */
    public final void setShowAsAction(int showAsAction2) {
        this.showAsAction = showAsAction2;
    }

    public final ImageButton createActionView() {
        // Builds the button once; whether it is a toggle is fixed by checkable at this first call,
        // so marking the item checkable later keeps a plain button until detachActionView clears
        // it.
        if (this.actionView == null) {
            ImageButton actionImageButton;
            if (this.checkable) {
                actionImageButton = (FLToggleImageButton) View.inflate(this.context, LayoutRes.action_bar_toggle_button, null);
                ((FLToggleImageButton) actionImageButton).setChecked(this.checked);
            } else {
                actionImageButton = (ImageButton) View.inflate(this.context, LayoutRes.action_bar_button, null);
            }
            // getIcon returns null when no icon was set, leaving the button without an image.
            actionImageButton.setImageDrawable(getIcon());
            this.actionView = actionImageButton;
            // The button's view id equals the item id, so code holding the view can map it back to
            // its item.
            actionImageButton.setId(this.itemId);
            // A long press shows the item's title.
            this.actionView.setOnLongClickListener(new View.OnLongClickListener() {
                public final boolean onLongClick(View view) {
                    new MessageToast(ActionMenuItem.this.context, String.valueOf(ActionMenuItem.this.title)).show();
                    return true;
                }
            });
        }
        return this.actionView;
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public final ActionProvider getActionProvider() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public final boolean expandActionView() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public final boolean collapseActionView() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public final boolean isActionViewExpanded() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public final void detachActionView() {
        // Only a button that currently has a parent is removed and forgotten; an unattached button
        // stays cached and createActionView reuses it.
        if (this.actionView != null && this.actionView.getParent() != null) {
            ((ViewGroup) this.actionView.getParent()).removeView(this.actionView);
            this.actionView = null;
        }
    }
}
