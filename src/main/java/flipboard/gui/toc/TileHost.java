/*
 * Contract for making tile views, setting state and reporting selection.
 */
package flipboard.gui.toc;

import android.view.View;

public interface TileHost {
    View createTileView(boolean canBeReused);

    void setState(TocItemState state, boolean canBeReused);

    boolean isSelected();
}
