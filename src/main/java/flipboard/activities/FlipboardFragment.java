package flipboard.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import flipboard.gui.actionbar.FLActionBar;
import flipboard.service.FlipboardManager;

/**
 * Base of the app's fragments. Subclasses build their view in the two-argument onCreateView and
 * may answer page, refresh and action-bar events.
 */
public abstract class FlipboardFragment extends Fragment {
    protected final FlipboardManager flipboardManager = FlipboardManager.instance;

    /** Called from the subclass constructor: the fragment takes part in its activity's menu. */
    protected final void initFragment() {
        setHasOptionsMenu(true);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return onCreateView(inflater, container);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    /** The action bar the fragment shows, or that of its activity. */
    public FLActionBar getActionBar() {
        FlipboardActivity activity = (FlipboardActivity) getActivity();
        return activity != null ? activity.getFLActionBar() : null;
    }

    public void refreshActionBar() {
        FLActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.refresh();
        }
    }

    /** A page of the fragment became the current one. */
    public void onPageSelected(int position) {
    }

    /** The user asked for fresh content. */
    public void onRefresh() {
    }
}
