/*
 * Returns true for each long click, consuming it so that no further long-press handling, such as a
 * context menu, runs.
 */
package flipboard.gui.item;

import android.view.View;

final class FlipmagLongClickListener implements View.OnLongClickListener {
    final FlipmagDetailViewTablet view;

    FlipmagLongClickListener(FlipmagDetailViewTablet view) {
        this.view = view;
    }

    @Override
    public final boolean onLongClick(View v) {
        return true;
    }
}
