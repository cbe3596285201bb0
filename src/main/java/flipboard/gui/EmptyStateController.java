/*
 * Builds one clickable white overlay inside the SectionView the first time showEmpty or
 * showLoading runs, then reuses it. Each of those calls makes the overlay visible, raises it above
 * the section's pages, and shows either the centered message or the spinner, never both. hide only
 * makes the overlay gone, so later calls bring it back without rebuilding it. onSectionAdded turns
 * a shown message into the spinner while the section is still in progress.
 */
package flipboard.gui;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import flipboard.app.StringIds;

/**
 * The page shown over a phone section (SectionView) while it has no pages: a spinner while the
 * section loads, or the empty-section message.
 */
public final class EmptyStateController {
    final SectionView sectionView;
    private FrameLayout view;
    private TextView message;
    private ProgressBar spinner;

    EmptyStateController(SectionView sectionView) {
        this.sectionView = sectionView;
    }

    private void ensureView() {
        if (view == null) {
            view = new FrameLayout(sectionView.getContext());
            view.setBackgroundColor(Color.WHITE);
            // Clickable, so taps on the overlay are consumed instead of reaching the pages beneath
            // it.
            view.setClickable(true);
            message = new TextView(sectionView.getContext());
            message.setGravity(Gravity.CENTER);
            message.setTextSize(18);
            message.setText(StringIds.emptySection);
            view.addView(message, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            spinner = new ProgressBar(sectionView.getContext());
            spinner.setIndeterminate(true);
            view.addView(spinner, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
            sectionView.addView(view);
        }
        view.setVisibility(View.VISIBLE);
        // Raised on every call, because pages added to the section after the overlay would
        // otherwise draw over it.
        view.bringToFront();
    }

    public final void showEmpty() {
        ensureView();
        spinner.setVisibility(View.GONE);
        message.setVisibility(View.VISIBLE);
    }

    public final void showLoading() {
        ensureView();
        message.setVisibility(View.GONE);
        spinner.setVisibility(View.VISIBLE);
    }

    public final void hide() {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    public final boolean isShown() {
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    /** The section was added to the user's list: an empty section may now be refreshed with content. */
    public final void onSectionAdded() {
        // isShown is checked first, so message is never read before ensureView has built it; a
        // spinner already showing is left as it is.
        if (isShown() && message.getVisibility() == View.VISIBLE && sectionView.section.isInProgress()) {
            showLoading();
        }
    }
}
