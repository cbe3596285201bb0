/*
 * Hosts a ComposeFragment that does the actual composing: created from the intent extras on first
 * launch and found again by the "compose" tag after recreation. Menu items, the send button, Back
 * and Up go to the fragment first. Leaving while the fragment can still send asks for a discard
 * confirmation before the given runnable proceeds. finish() always returns RESULT_OK with the time
 * the screen was active.
 */
package flipboard.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import flipboard.app.AppIds;
import flipboard.app.ColorRes;
import flipboard.app.LayoutRes;
import flipboard.app.StringIds;
import flipboard.gui.dialog.DialogBuilder;
import flipboard.io.Analytics;
import flipboard.util.Log;

public class ComposeActivity extends FlipboardActivity {
    private static Log log = Log.getLogger("compose");

    ComposeFragment composeFragment;

    /**
     * Both static accessors reach the plain Activity back behavior, skipping the discard check in
     * onBackPressed.
     */
    static void callSuperOnBackPressed(ComposeActivity activity) {
        activity.superOnBackPressed();
    }

    static void invokeSuperOnBackPressed(ComposeActivity activity) {
        activity.superOnBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate must still be called; passing null keeps saved fragments from being
        // restored when the activity is about to go away.
        if (isFinishing() || destroyed) {
            // nothing to set up
            super.onCreate(null);
            return;
        }
        super.onCreate(savedInstanceState);

        getWindow().setBackgroundDrawableResource(ColorRes.windowBackground);

        setContentView(LayoutRes.composeActivity);

        // On recreation the fragment manager restores the fragment itself, so it is only looked up
        // by tag, never added twice.
        if (savedInstanceState == null) {
            composeFragment = new ComposeFragment();
            composeFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .add(AppIds.composeContainer, composeFragment, "compose")
                    .commit();
        } else {
            composeFragment = (ComposeFragment) getSupportFragmentManager().findFragmentByTag("compose");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.instance.logEvent("composeViewShown");
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        // The fragment gets the first chance at each menu item; the activity handles it only when
        // the fragment returns false.
        boolean result = false;
        if (composeFragment != null) {
            result = composeFragment.onOptionsItemSelected(item);
        }
        if (!result) {
            result = super.onMenuItemSelected(featureId, item);
        }
        return result;
    }

    public void send(View view) {
        if (composeFragment != null) {
            composeFragment.send();
        }
    }


    @Override
    public void onBackPressed() {
        // While the fragment's action bar is visible, Back is swallowed and does nothing.
        if (composeFragment != null && composeFragment.isActionBarVisible()) {
            return;
        } else if (composeFragment != null && composeFragment.canSend()) {
            confirmDiscard(new ComposeStartRunnable(this));
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public final void navigateUp() {
        // Up runs the launch runnable at once when nothing could be sent; otherwise it is held
        // until the discard dialog answers.
        Runnable r = new ComposeLaunchRunnable(this);
        if (composeFragment != null && composeFragment.canSend()) {
            confirmDiscard(r);
        } else {
            r.run();
        }
    }

    final void confirmDiscard(final Runnable runnable) {
        DialogBuilder dialogBuilder = new DialogBuilder();
        dialogBuilder.setTitle(StringIds.discardTitle);
        dialogBuilder.setMessage(StringIds.discardMessage);
        dialogBuilder.setPositiveButton(StringIds.discardButton);
        dialogBuilder.setNegativeButton(StringIds.cancelButton);
        dialogBuilder.setListener(new DiscardConfirmListener(this, runnable));
        dialogBuilder.show(getSupportFragmentManager(), "data_loss");
    }

    @Override
    public void finish() {
        Intent result = new Intent();
        // Active time is the stored activeTime plus the current resumed stretch; for example 5000
        // ms stored and a resume 2000 ms ago give 7000.
        long t = activeTime;
        if (resumeTime > 0) {
            t += System.currentTimeMillis() - resumeTime;
        }
        result.putExtra("extra_result_active_time", t);
        setResult(RESULT_OK, result);
        super.finish();
    }

    /**
     * Private bridge to Activity.onBackPressed for the static accessors, bypassing this class's
     * override.
     */
    private void superOnBackPressed() {
        super.onBackPressed();
    }
}
