/*
 * Treats the search field gaining focus as a click on it; losing focus does nothing.
 */
package flipboard.activities;

import android.view.View;

final class SearchFocusListener implements View.OnFocusChangeListener {
    final ContentDrawerActivity activity;

    SearchFocusListener(ContentDrawerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            this.activity.onSearchClicked(v);
        }
    }
}
