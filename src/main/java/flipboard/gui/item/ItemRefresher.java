package flipboard.gui.item;

/**
 * Rewrites an image tile's subtitle (time and activity) after its item changed.
 */
final class ItemRefresher implements Runnable {
    final ImageItemTablet tile;

    ItemRefresher(ImageItemTablet imageItemTablet) {
        this.tile = imageItemTablet;
    }

    @Override
    public final void run() {
        tile.updateSubtitle();
    }
}
