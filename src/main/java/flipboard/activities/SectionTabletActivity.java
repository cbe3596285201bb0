/*
 * Shows a section on tablets by hosting a SectionFragment, tagged "section", inside
 * section_container. The activity forwards clicks, menu selections, volume keys, context menus and
 * some activity results to whichever fragment is current. The fragment is built from the launch
 * intent's extras on first creation and found again by tag after recreation. showSection replaces
 * it to switch sections.
 */
package flipboard.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import flipboard.app.R;
import flipboard.gui.section.SectionFragment;
import flipboard.model.FeedItem;
import flipboard.model.Metadata;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.util.SocialHelper;

public class SectionTabletActivity extends FeedActivity {

    /**
     * Replaced by showSection; every forwarding method targets whichever fragment is current.
     */
    private SectionFragment sectionFragment;

    private boolean volumeFlipEnabled;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // When already finishing, the base class gets null state so no saved fragments are
        // restored, and setup stops there.
        if (isFinishing() || finished) {
            super.onCreate(null);
            return;
        }

        super.onCreate(savedInstanceState);

        // Hardware acceleration is requested for the window except when isChinaRelease is set.
        if (!FlipboardManager.isChinaRelease) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                    WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }
        setContentView(R.layout.section_tablet);

        // After recreation the fragment manager restores the fragment by itself, so creating one
        // again would add a second copy.
        if (savedInstanceState == null) {
            sectionFragment = new SectionFragment();
            sectionFragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(R.id.section_container, sectionFragment, "section").commit();
        } else {
            sectionFragment = (SectionFragment) getSupportFragmentManager().findFragmentByTag("section");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // enable volume key flipping if the pref is set
        volumeFlipEnabled = prefs.getBoolean("volume_button_flip", false);
    }

    @Override
    protected void onStart() {
        super.onStart();

        Intent intent = getIntent();
        Bundle intentExtras = intent.getExtras();
        // Other tablet section activities are finished 300 ms later through a task posted to the
        // main thread.
        if (intentExtras.getBoolean("should_finish_other_section_activites")) {
            FlipboardManager.instance.postToMainAfter(300, new FinishOtherTabletSectionsTask(this));
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The fragment decides whether it used the key; only unused keys, or all keys when
        // flipping is off, take the normal path.
        if (volumeFlipEnabled && sectionFragment.handleVolumeKey(event)) {
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    public void onSubsectionClicked(View v) {
        sectionFragment.onSubsectionClicked(v);
    }

    @Override
    public boolean onMenuItemSelected(int i, MenuItem menuItem) {
        // The fragment gets every selection first; the base handler also runs, but its result is
        // ignored and false is returned.
        sectionFragment.onOptionsItemSelected(menuItem);
        super.onMenuItemSelected(i, menuItem);
        return false;
    }

    /**
     * Called by the section fragment before it switches to another section: the item hints of
     * the intent belong to the section shown so far, so they are dropped.
     */
    public final void prepareForSection() {
        Intent intent = getIntent();
        intent.removeExtra("item");
        intent.removeExtra("extra_current_item");
        currentItem = null;
    }

    /**
     * The new fragment is given only the section id, and reusing the tag keeps findFragmentByTag
     * working after a later recreation.
     */
    public final void showSection(String sid) {
        sectionFragment = new SectionFragment();
        Bundle args = new Bundle(1);
        args.putString("sid", sid);
        sectionFragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().replace(R.id.section_container, sectionFragment, "section").commit();
    }

    public void onItemClick(View view) {
        // Item taps are ignored while an app update is pending.
        if (FlipboardManager.instance.hasUpdateAvailable()) {
            return;
        }

        if (view != null) {
            sectionFragment.onItemClick(view);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        sectionFragment.onCreateContextMenu(menu, v, menuInfo);
    }

    public void onComposeClicked(View view) {
        startActivity(new Intent(this, ComposeActivity.class));
    }

    public void onAudioControlClicked(View v) {
        startActivity(new Intent(this, AudioPlayerActivity.class));
    }

    @Override
    protected final void updateItem(FeedItem item) {
        super.updateItem(item);
        sectionFragment.refreshItem(item.id);
    }

    public void onShareItem(View view) {
        // Views wired to this handler carry their FeedItem in the tag.
        FeedItem feedItem = (FeedItem) view.getTag();
        if (feedItem != null) {
            showItemMenu(section, feedItem);
        }
    }

    public void onSectionButton(View v) {
        // The tag holds section metadata; a Section built from it is opened with the source label
        // "item-album".
        Metadata sectionMetadata = (Metadata) v.getTag();
        if (sectionMetadata != null) {
            Section s = new Section(sectionMetadata);
            SocialHelper.openSectionFromSource(s, this, "item-album");
        }
    }

    public final void refreshFragment() {
        if (sectionFragment != null) {
            sectionFragment.updateHeader();
            sectionFragment.updateContent();
        }
    }

    public void onLeftScrubberLabelClicked(View v) {
        if (sectionFragment != null) {
            sectionFragment.onLeftScrubberLabelClicked(v);
        }
    }

    public void onRightScrubberLabelClicked(View v) {
        if (sectionFragment != null) {
            sectionFragment.onRightScrubberLabelClicked(v);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 20034 goes to the fragment; every other result goes to the base class.
        if (requestCode == 20034) {
            if (sectionFragment != null) {
                sectionFragment.onActivityResult(requestCode, resultCode, data);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The fragment refreshes the action bar itself, and returning false tells Android not to
        // show the options menu.
        sectionFragment.refreshActionBar();
        return false;
    }
}
