package flipboard.gui.flip;

/** Counters of one texture pass of a FlipContainer (see FlipContainer.prepareRenderer). */
final class RenderStats {
    long frameStart;
    long deadline;
    int deferredCount;
    int createdCount;
    int updatedCount;
    int releasedCount;
    int recentSmallSkips;
    int recentLargeSkips;
    int largeDirtyCount;
    boolean overBudget;
}
