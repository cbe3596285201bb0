/*
 * Holds only a reference to its FlipmagDetailView; it has no behavior.
 */
package flipboard.gui.item;

final class FlipmagViewHolder {
    final FlipmagDetailView owner;

    FlipmagViewHolder(FlipmagDetailView theThis) {
        this.owner = theThis;
    }
}
