/*
 * Runnable that, when run, asks the tile's page to bind that tile.
 */
package flipboard.gui.toc;

final class BindTileTask implements Runnable {
    final TileView tile;

    BindTileTask(TileView tile) {
        this.tile = tile;
    }

    @Override
    public final void run() {
        tile.page.bindTile(tile);
    }
}
