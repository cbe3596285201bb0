/*
 * Shows the content guide as a list whose adapter is also its item click listener. Each `onResume`
 * opens a "configure" usage event. Each `onPause` adds the adapter's current selection, stamps the
 * duration and sends the event. After sending, `onPause` applies the adapter's choice, but only
 * when the activity was not started as a featured switcher.
 */
package flipboard.activities;

import android.os.Bundle;
import android.widget.ListView;

import flipboard.app.AppIds;
import flipboard.app.LayoutRes;
import flipboard.app.StringIds;
import flipboard.gui.FLLabelTextView;
import flipboard.gui.actionbar.FLActionBar;
import flipboard.io.UsageEvent;
import flipboard.util.Log;

/**
 * An activity that shows the content guide.
 */
public class SwitchContentGuideActivity extends FlipboardActivity {

    boolean featuredSwitcher;
    boolean changed;

    ContentGuideAdapter adapter;
    private UsageEvent event;

    public static final Log log = Log.getLog("usage");

    public SwitchContentGuideActivity() {
        // `onCreate` overwrites this from the intent extra, which defaults to false. True survives
        // only when `onCreate` skips setup because the activity is finishing.
        this.featuredSwitcher = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!isFinishing()) {
            this.featuredSwitcher = getIntent().getBooleanExtra("featured_switcher", false);
            adapter = new ContentGuideAdapter(this);

            setContentView(LayoutRes.content_guide);
            FLActionBar bar = (FLActionBar) findViewById(AppIds.action_bar);
            bar.showBackButton(true, true);

            FLLabelTextView text = (FLLabelTextView) findViewById(AppIds.title);
            text.setText(getText(StringIds.content_guide));

            ListView list = (ListView) findViewById(AppIds.content_guide_list);
            list.setAdapter(adapter);
            list.setOnItemClickListener(adapter);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        event = new UsageEvent("configure");
        event.put("type", "contentGuide");
    }

    @Override
    protected void onPause() {
        super.onPause();

        // `event` is null only if a pause arrives before any resume.
        if (event != null) {
            if (adapter != null && adapter.current != null) {
                event.put("name", adapter.current.getName());
                event.put("locale", adapter.current.settings.locale);
                event.put("language", adapter.current.settings.language);
                // `wasModified` is the inverse of the current entry's `isDefault` setting.
                event.put("wasModified", !adapter.current.settings.isDefault);
            }
            // The duration is measured from the `startTime` the event got when it was created in
            // `onResume`.
            event.duration = System.currentTimeMillis() - event.startTime;
            event.send();
        }

        // The adapter's selection is committed only for the normal guide; the featured switcher
        // leaves it unapplied.
        if (!this.featuredSwitcher) {
            adapter.apply();
        }
    }
}
