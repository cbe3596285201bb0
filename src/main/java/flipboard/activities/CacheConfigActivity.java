package flipboard.activities;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import flipboard.app.AppIds;
import flipboard.app.DimenIds2;
import flipboard.app.StringIds;
import flipboard.gui.actionbar.FLActionBar;
import flipboard.gui.dialog.DialogBuilder;
import flipboard.gui.dialog.DialogListener;
import flipboard.io.FetchManager;

import java.util.Arrays;

/**
 * Cache settings: the cache status, its location (internal or external storage), its size and a
 * clear-cache row. Choices are kept here until the user leaves; leaving with a change asks for a
 * confirmation, which saves the prefs "cache_location" and "cache_size" (CacheConfigCallback).
 */
public class CacheConfigActivity extends FlipboardActivity implements AdapterView.OnItemClickListener {
    static final String[] SIZES = {"16MB", "32MB", "64MB", "128MB", "256MB"};

    String cacheLocation;
    String cacheSize;
    boolean changed;
    CacheConfigAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing()) {
            return;
        }
        this.cacheLocation = this.prefs.getString("cache_location", "external");
        this.cacheSize = this.prefs.getString("cache_size", "64MB");
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        FLActionBar actionBar = new FLActionBar(this);
        actionBar.setId(AppIds.action_bar);
        actionBar.configure(true, false);
        root.addView(actionBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getResources().getDimensionPixelSize(DimenIds2.action_bar_height)));
        ListView list = new ListView(this);
        this.adapter = new CacheConfigAdapter(this);
        list.setAdapter(this.adapter);
        list.setOnItemClickListener(this);
        root.addView(list, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (position) {
            case 1: {
                final String[] locations = {"internal", "external"};
                DialogBuilder dialog = new DialogBuilder();
                dialog.setTitle(StringIds.cacheLocationTitle);
                dialog.setSingleChoiceItems(new CharSequence[]{getString(StringIds.cacheLocationInternal), getString(StringIds.cacheLocationExternal)},
                        "internal".equals(this.cacheLocation) ? 0 : 1);
                dialog.setListener(new DialogListener() {
                    @Override
                    public void onItemClick(DialogFragment d, int which) {
                        cacheLocation = locations[which];
                        adapter.notifyDataSetChanged();
                    }
                });
                dialog.show(getSupportFragmentManager(), "cache_location");
                break;
            }
            case 2: {
                DialogBuilder dialog = new DialogBuilder();
                dialog.setTitle(StringIds.cacheSizeTitle);
                dialog.setSingleChoiceItems(SIZES, Arrays.asList(SIZES).indexOf(this.cacheSize));
                dialog.setListener(new CacheLocationPicker(this, SIZES));
                dialog.show(getSupportFragmentManager(), "cache_size");
                break;
            }
            case 3:
                FetchManager.instance.resetCache();
                this.adapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    /** Leaving with an unsaved change asks first; CacheConfigCallback saves and finishes. */
    @Override
    public void onBackPressed() {
        boolean locationChanged = !this.cacheLocation.equals(this.prefs.getString("cache_location", "external"));
        boolean sizeChanged = !this.cacheSize.equals(this.prefs.getString("cache_size", "64MB"));
        if (locationChanged || sizeChanged) {
            DialogBuilder dialog = new DialogBuilder();
            dialog.setTitle(locationChanged ? StringIds.cacheLocationTitle : StringIds.cacheSizeTitle);
            dialog.setMessage(getString(locationChanged ? (("internal".equals(this.cacheLocation)) ? StringIds.cacheLocationInternal : StringIds.cacheLocationExternal) : StringIds.cacheSizeTitle)
                    + (locationChanged ? "" : ": " + this.cacheSize));
            dialog.setPositiveButton(StringIds.ok_button);
            dialog.setNegativeButton(StringIds.cancel);
            dialog.setListener(new CacheConfigCallback(this));
            dialog.show(getSupportFragmentManager(), "cache_confirm");
        } else {
            super.onBackPressed();
        }
    }
}
