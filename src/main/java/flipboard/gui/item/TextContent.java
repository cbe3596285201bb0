package flipboard.gui.item;

/**
 * Rewrites a post tile's meta line (time and activity) after its item changed.
 */
final class TextContent implements Runnable {
    final PostItemTablet tile;

    TextContent(PostItemTablet postItemTablet) {
        this.tile = postItemTablet;
    }

    @Override
    public final void run() {
        tile.updateMetaLine();
    }
}
