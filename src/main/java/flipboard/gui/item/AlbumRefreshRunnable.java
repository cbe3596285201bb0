package flipboard.gui.item;

/**
 * Rewrites an album tile's subtitle (date, likes and activity) on the UI thread after its item
 * changed.
 */
final class AlbumRefreshRunnable implements Runnable {
    final AlbumItemTablet tile;

    AlbumRefreshRunnable(AlbumItemTablet albumItemTablet) {
        this.tile = albumItemTablet;
    }

    @Override
    public final void run() {
        tile.updateSubtitle();
    }
}
