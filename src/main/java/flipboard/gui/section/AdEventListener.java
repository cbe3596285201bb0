/*
 * Reacts to ad-manager events for one section fragment by turning each AdEvent into changes to the
 * fragment's ad state and pages. The event argument is cast to AdEvent, and for ADSLOTS_RECEIVED
 * the observable must be a List of slots. It shares the fragment's pendingAds map, its hasAdPages
 * and adsLoaded flags and its groups list with SectionFragment's static helpers. Events other than
 * the four handled cases fall to the default branch and do nothing.
 */
package flipboard.gui.section;

import flipboard.activities.FlipboardActivity;
import flipboard.service.AdEvent;
import flipboard.service.AdManager;
import flipboard.util.Log;
import flipboard.util.Observer;

import java.util.LinkedHashMap;
import java.util.List;

final class AdEventListener implements Observer {
    final SectionFragment fragment;
    /**
     * Fixed at 0, so it is both the index passed on load and the start of the range removed on a
     * format change.
     */
    final int skipIndex = 0;

    AdEventListener(SectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onEvent(Object sender, Object event, Object observable) {
        switch ((AdEvent) event) {
            case ADMANAGER_LOADED: {
                Log log = AdManager.log;
                SectionFragment.onAdManagerLoaded(this.fragment, this.skipIndex);
                return;
            }
            case ADSLOTS_RECEIVED: {
                List slots = (List) observable;
                Log log = AdManager.log;
                Object[] logArgs = {slots.size()};
                // An empty slot list leaves existing slots and pendingAds alone; only a non-empty
                // list clears and replaces them, creating the map first if needed.
                if (slots.size() > 0) {
                    SectionFragment.clearAdSlots(this.fragment);
                    if (this.fragment.pendingAds == null) {
                        this.fragment.pendingAds = new LinkedHashMap();
                    }
                    SectionFragment.addAdSlots(this.fragment, slots);
                }
                // hasAdPages is cleared whether or not slots arrived, so a later
                // RELOAD_SECTION_ADS can act again.
                if (this.fragment.hasAdPages) {
                    this.fragment.hasAdPages = false;
                }
                if (this.fragment.adsLoaded) {
                    SectionFragment.loadPendingPages(this.fragment);
                    return;
                }
                return;
            }
            case RELOAD_SECTION_ADS: {
                Log log = AdManager.log;
                // hasAdPages acts as a guard: the first reload sets it, and further reloads do
                // nothing until ADSLOTS_RECEIVED clears it.
                if (!this.fragment.hasAdPages) {
                    this.fragment.hasAdPages = true;
                    // When the activity is not resumed, the flag is still set but no reload is
                    // started.
                    if (((FlipboardActivity) this.fragment.getActivity()).isResumed()) {
                        SectionFragment.reloadAds(this.fragment);
                        return;
                    }
                    return;
                }
                return;
            }
            case AD_FORMAT_CHANGED: {
                Log log = AdManager.log;
                // Removes every group from index 0 to the last index, e.g. 0..4 with five groups,
                // then drops pending ads before updateAdFormat runs with the last ad page index.
                SectionFragment.removeGroupsRange(this.fragment, this.skipIndex, this.fragment.groups.size() - 1);
                if (this.fragment.pendingAds != null) {
                    this.fragment.pendingAds.clear();
                }
                SectionFragment.updateAdFormat(this.fragment, this.fragment.lastAdPageIndex);
                return;
            }
            default:
                return;
        }
    }
}
