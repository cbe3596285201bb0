/*
 * Consumes every long click on a FlipmagDetailView, so no default long-press handling runs.
 */
package flipboard.gui.item;

import android.view.View;

final class FlipmagLongClickListener2 implements View.OnLongClickListener {
    final FlipmagDetailView owner;

    FlipmagLongClickListener2(FlipmagDetailView owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onLongClick(View v) {
        return true;
    }
}
