/*
 * Widens an image button's tap area by padding pixels on each side through a TouchDelegate on its
 * parent, but only while the button still has the parent captured at construction.
 */
package flipboard.gui;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageButton;

final class ImageButtonTouchExpander implements Runnable {
  final FLImageButton owner;
  final ViewParent parent;
  final ImageButton target;
  final int padding;

  ImageButtonTouchExpander(final FLImageButton owner, final ViewParent parent, final ImageButton target, final int padding) {
    this.owner = owner;
    this.parent = parent;
    this.target = target;
    this.padding = padding;
  }

  @Override
  public final void run() {
    // If the button has moved to another parent since construction, nothing is installed, so the
    // old parent gets no delegate.
    if (parent == target.getParent()) {
      final Rect hitRect = new Rect();
      target.getHitRect(hitRect);
      hitRect.right += padding;
      hitRect.left -= padding;
      hitRect.top -= padding;
      hitRect.bottom += padding;
      final TouchDelegate delegate = new TouchDelegate(hitRect, target);
      ((View) parent).setTouchDelegate(delegate);
    }
  }
}
