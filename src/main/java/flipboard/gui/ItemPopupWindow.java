/*
 * Full-screen popup that wraps a layout resource in a BubblePopupLayout and shows it over the
 * anchor's window. Showing and dismissing assert the UI thread and update FlipboardManager's popup
 * flag. When the anchor's context is a FlipboardActivity, show registers the popup as a back-press
 * handler and dismiss unregisters it. Back presses close the popup through a path that skips that
 * unregistering.
 */
package flipboard.gui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import flipboard.activities.BackPressHandler;
import flipboard.activities.FlipboardActivity;
import flipboard.app.AnimRes2;
import flipboard.app.DrawableRes;
import flipboard.service.FlipboardManager;
import flipboard.util.Log;

public final class ItemPopupWindow extends PopupWindow implements BackPressHandler {
  public static final Log log = Log.getLog("item");

  int offsetX;
  int offsetY;
  /**
   * Default arrow size; setSize replaces these values and copies them into the arrow view's layout
   * params.
   */
  int width = 40;
  int height = 20;

  View anchor;
  WindowManager windowManager;
  BubblePopupLayout contentView;
  View innerView;

  public ItemPopupWindow(View anchor, int layoutResourceId) {
    super(anchor.getContext());
    setAnimationStyle(AnimRes2.item_popup_animation);

    this.anchor = anchor;
    windowManager = (WindowManager) anchor.getContext().getSystemService(Context.WINDOW_SERVICE);
    contentView = new BubblePopupLayout(this, anchor.getContext(), layoutResourceId);
    innerView = contentView.getContentView();

    setBackgroundDrawable(anchor.getResources().getDrawable(DrawableRes.item_popup_background));
    setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
    setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
    setContentView(contentView);
  }

  public final View getInnerView() {
    return innerView;
  }

  public final void setOffset(int x, int y) {
    offsetX = x;
    offsetY = y;
  }

  public final void setSize(int w, int h) {
    width = w;
    height = h;
    ViewGroup.LayoutParams params = contentView.arrowView.getLayoutParams();
    params.width = width;
    // The params object is changed in place without requestLayout, so the new size appears at the
    // arrow's next layout pass.
    params.height = height;
  }

  public final void show() {
    FlipboardManager.instance.assertUiThread();
    FlipboardManager.instance.setPopupShowing(true);

    showAtLocation(anchor, Gravity.NO_GRAVITY, 0, 0);
    setFocusable(true);

    Context context = anchor.getContext();
    if (context instanceof FlipboardActivity) {
      ((FlipboardActivity) context).addBackPressHandler(this);
    }
  }

  @Override
  public final void dismiss() {
    dismissWindow(true);
  }

  /**
   * canUnregister is false only when called from onBackPressed, so on that path the back-press
   * handler stays registered.
   */
  private void dismissWindow(boolean canUnregister) {
    FlipboardManager.instance.assertUiThread();
    FlipboardManager.instance.setPopupShowing(false);

    setFocusable(false);
    super.dismiss();

    if (canUnregister) {
      Context context = anchor.getContext();
      if (context instanceof FlipboardActivity) {
        ((FlipboardActivity) context).removeBackPressHandler(this);
      }
    }
  }

  @Override
  public final String toString() {
    // Simple class name, for example ItemPopupWindow for flipboard.gui.ItemPopupWindow.
    String name = this.getClass().getName();
    return name.substring(name.lastIndexOf('.') + 1);
  }

  @Override
  public final boolean onBackPressed() {
    // Reports the back press as consumed only when the popup was showing.
    boolean isShowing = isShowing();
    if (isShowing) {
      dismissWindow(false);
    }
    return isShowing;
  }
}
