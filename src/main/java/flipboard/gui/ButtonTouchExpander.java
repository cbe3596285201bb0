/*
 * Widens a button's tap area: when run, it grows the button's hit rectangle by padding pixels on
 * every side and installs it as a TouchDelegate on the button's parent.
 */
package flipboard.gui;

import android.graphics.Rect;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.Button;

final class ButtonTouchExpander implements Runnable {
  final FLButton owner;
  final Button target;
  final int padding;

  ButtonTouchExpander(final FLButton owner, final Button target, final int padding) {
    this.owner = owner;
    this.target = target;
    this.padding = padding;
  }

  @Override
  public final void run() {
    final Rect hitRect = new Rect();
    // The hit rectangle is in the parent's coordinates, which is what a delegate set on the parent
    // needs.
    target.getHitRect(hitRect);
    hitRect.right += padding;
    hitRect.left -= padding;
    hitRect.top -= padding;
    hitRect.bottom += padding;
    final TouchDelegate delegate = new TouchDelegate(hitRect, target);
    ((View) target.getParent()).setTouchDelegate(delegate);
  }
}
