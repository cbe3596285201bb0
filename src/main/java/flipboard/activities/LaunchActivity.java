package flipboard.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import flipboard.service.FlipboardManager;

public class LaunchActivity extends Activity {
    private FlipboardManager flipboardApp;

    public LaunchActivity() {
        this.flipboardApp = FlipboardManager.instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is a pass-through screen. Finishing first keeps it off the back stack.
        this.finish();
        // Each launch is counted, in all and for this version; the update and rate prompts read
        // the counts.
        flipboardApp.prefs.edit().putInt("launchCount", flipboardApp.prefs.getInt("launchCount", 0) + 1)
                .putInt("currentVersionLaunchCount", flipboardApp.prefs.getInt("currentVersionLaunchCount", 0) + 1).commit();
        Intent intent;
        if (isFirstLaunch()) {
            intent = new Intent(this, FirstRunActivity.class);
            // An existing instance is brought forward instead of a new one being stacked.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            this.startActivity(intent);
        } else {
            intent = new Intent(this, TOCActivity.class);
            // Copies the launch intent's contents into the TOC intent, so extras and data reach
            // TOCActivity.
            intent.fillIn(this.getIntent(), this.getIntent().getFlags());
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            this.startActivity(intent);
        }

        // No transition animation for the hand-off.
        this.overridePendingTransition(0, 0);
    }

    public static boolean isFirstLaunch() {
        // Defaults to true, so a first launch is assumed until the pref is written.
        return FlipboardManager.instance.prefs.getBoolean("do_first_launch", true);
    }
}
