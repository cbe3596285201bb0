/*
 * One-shot timer task armed by AdManager.scheduleLocalStorageRequest; it asks the page for its
 * local storage and clears saveTask so the next call can arm a new timer.
 */
package flipboard.service;

import java.util.TimerTask;

final class LocalStorageTimerTask extends TimerTask {
        final AdManager owner;

        LocalStorageTimerTask(AdManager adsManager) {
            owner = adsManager;
        }

        @Override
        public final void run() {
            owner.requestLocalStorageData();
            owner.saveTask = null;
        }
    }
