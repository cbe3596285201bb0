/*
 * Forwards every click on its view to the owner's onRetryClicked.
 */
package flipboard.gui;

import android.view.View;

final class RetryClickListener implements View.OnClickListener {
  final FLImageView owner;

  RetryClickListener(FLImageView owner) {
    this.owner = owner;
  }

  @Override
  public final void onClick(View view) {
    owner.onRetryClicked();
  }
}
