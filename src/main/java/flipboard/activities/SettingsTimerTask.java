/*
 * Timer task that opens SettingsActivity from the TOC activity when it fires; a TimerTask runs on
 * the timer's thread, not the main thread.
 */
package flipboard.activities;

import android.content.Intent;

import java.util.TimerTask;

final class SettingsTimerTask extends TimerTask {
    final TOCActivity activity;

    SettingsTimerTask(TOCActivity tocActivity) {
        activity = tocActivity;
    }

    @Override
    public final void run() {
        activity.startActivity(new Intent(activity, SettingsActivity.class));
    }
}
