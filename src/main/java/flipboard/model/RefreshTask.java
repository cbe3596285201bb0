/*
 * Posted to the UI thread by ItemCallback.onSuccess, after setDirtyToc(true), to save that
 * callback's section.
 */
package flipboard.model;

final class RefreshTask implements Runnable {
    final ItemCallback callback;

    RefreshTask(ItemCallback callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        callback.section.saveIfDirty();
    }
}
