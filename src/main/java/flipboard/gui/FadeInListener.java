/*
 * Listens to a ScaledImageView fade-in: it reports start and finish to FlipboardManager, and drops
 * the view's layer type back to none when the fade ends or is cancelled.
 */
package flipboard.gui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import flipboard.service.FlipboardManager;

final class FadeInListener extends AnimatorListenerAdapter {
  final ScaledImageView owner;
  /**
   * Set on cancel because Android calls onAnimationEnd after onAnimationCancel, and the finish
   * must not be reported twice.
   */
  private boolean cancelled;

  FadeInListener(ScaledImageView owner) {
    this.owner = owner;
  }

  @Override
  public final void onAnimationStart(Animator animation) {
    super.onAnimationStart(animation);
    cancelled = false;
    FlipboardManager.instance.animationStarted();
  }

  @Override
  public final void onAnimationEnd(Animator animation) {
    super.onAnimationEnd(animation);
    owner.setLayerType(View.LAYER_TYPE_NONE, null);
    if (!cancelled) {
      FlipboardManager.instance.animationFinished();
    }
  }

  @Override
  public final void onAnimationCancel(Animator animation) {
    super.onAnimationCancel(animation);
    cancelled = true;
    owner.setLayerType(View.LAYER_TYPE_NONE, null);
    FlipboardManager.instance.animationFinished();
  }
}
