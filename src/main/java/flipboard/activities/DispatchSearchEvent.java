/*
 * Runnable that carries one search event and its arguments and passes both, unchanged, to the
 * drawer activity's handleSearchEvent when run.
 */
package flipboard.activities;

final class DispatchSearchEvent implements Runnable {
    final ContentDrawerActivity activity;
    final Object[] args;
    final SearchEvent event;

    DispatchSearchEvent(ContentDrawerActivity activity, SearchEvent event, Object[] args) {
        this.activity = activity;
        this.event = event;
        this.args = args;
    }

    @Override
    public final void run() {
        this.activity.handleSearchEvent(this.event, this.args);
    }
}
