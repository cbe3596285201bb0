/*
 * Shows menu items as a list in a PopupWindow, one text row per item, and routes a chosen row back
 * to the activity as a menu selection. PopupLayout wraps the list, places it next to anchorView
 * and closes the popup on outside touches. Showing and dismissing are both posted to the main
 * thread through FlipboardManager.
 */
package flipboard.gui.actionbar;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.ScrollView;

import flipboard.app.AnimRes2;
import flipboard.app.AppIds;
import flipboard.app.LayoutRes;
import flipboard.gui.FLButton;
import flipboard.service.FlipboardManager;
import flipboard.util.Log;

import java.util.List;

public final class ActionPopup extends PopupWindow {
    public static final Log log = Log.getLog("actionbar");
    Activity activity;
    View anchorView;
    FLActionBar actionBar;
    PopupLayout container;
    ScrollView scrollView;

    public ActionPopup(final Activity activity2, FLActionBar actionBar2, View anchorView2, List<ActionMenuItem> actionItems) {
        super(activity2);
        this.activity = activity2;
        setAnimationStyle(AnimRes2.popup_animation);
        this.anchorView = anchorView2;
        this.actionBar = actionBar2;
        // PopupLayout reads scrollView, anchorView and actionBar back from this popup during
        // layout and touch handling.
        this.container = new PopupLayout(this, activity2);
        this.scrollView = (ScrollView) View.inflate(activity2, LayoutRes.action_bar_popup, null);
        ViewGroup ll = (ViewGroup) this.scrollView.findViewById(AppIds.popup_items);
        // The list wraps its content in both directions.
        this.scrollView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        this.scrollView.setFillViewport(false);
        this.container.addView(this.scrollView);
        // The popup fills the window, so PopupLayout receives touches outside the list.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(null);
        setTouchable(true);
        setContentView(this.container);
        // Rows follow the list order; an empty list yields a popup with no rows.
        for (final ActionMenuItem item : actionItems) {
            View itemView = View.inflate(activity2, LayoutRes.action_bar_popup_item, null);
            ((FLButton) itemView.findViewById(AppIds.popup_item_button)).setText(item.title);
            itemView.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View v) {
                    // The bar dismisses the popup first, then the activity's onMenuItemSelected
                    // receives the item with feature id -1.
                    ActionPopup.this.actionBar.dismissPopup();
                    activity2.onMenuItemSelected(-1, item);
                }
            });
            ll.addView(itemView);
        }
    }

    public final void showDeferred() {
        FlipboardManager.instance.postToMain(new Runnable() {
            public final void run() {
                // Runs later from the main thread's queue, placing the popup at 0,0 with actionBar
                // as the parent view.
                ActionPopup.this.showAtLocation(ActionPopup.this.actionBar, Gravity.NO_GRAVITY, 0, 0);
            }
        });
    }

    public final void dismiss() {
        FlipboardManager.instance.postToMain(new Runnable() {
            public final void run() {
                // Because this is posted, the popup is still showing when dismiss returns and
                // until the posted call runs.
                ActionPopup.super.dismiss();
            }
        });
    }

    public final String toString() {
        String name = getClass().getName();
        return name.substring(name.lastIndexOf(46) + 1);
    }
}
