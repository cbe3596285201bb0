/*
 * Timer task that, when the search delay elapses, posts DELAY_TIMER_FIRED to the drawer activity's
 * search event handling.
 */
package flipboard.activities;

import java.util.TimerTask;

final class DelayTimerTask extends TimerTask {
    final ContentDrawerActivity activity;

    DelayTimerTask(ContentDrawerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.activity.postSearchEvent(SearchEvent.DELAY_TIMER_FIRED);
    }
}
