package flipboard.gui.toc;

/** The tile's image could not be had: the tile shows its colour and text instead. */
final class ImageFailedTask implements Runnable {
    final TileView tile;

    ImageFailedTask(TileView tile) {
        this.tile = tile;
    }

    @Override
    public final void run() {
        tile.applyContent();
        tile.invalidate();
    }
}
