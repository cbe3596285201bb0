/*
 * Opens and closes StatusDetailView's comment panel, switching the label text and the expand or
 * collapse icon to match.
 */
package flipboard.gui.item;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import flipboard.app.DrawableRes;
import flipboard.app.StringIds;
import flipboard.gui.ActivitySummaryFormatter;
import flipboard.gui.FLLabelTextView;

final class ToggleCommentPanelListener implements View.OnClickListener {
    final StatusDetailView statusView;
    final View commentPanel;
    /**
     * The activity summary view from StatusDetailView, reused as the toggle's label.
     */
    final FLLabelTextView toggleLabel;
    final ImageView toggleIcon;
    final EditText commentText;

    ToggleCommentPanelListener(StatusDetailView statusView, View commentPanel, FLLabelTextView toggleLabel, ImageView toggleIcon, EditText commentText) {
        this.statusView = statusView;
        this.commentPanel = commentPanel;
        this.toggleLabel = toggleLabel;
        this.toggleIcon = toggleIcon;
        this.commentText = commentText;
    }

    @Override
    public void onClick(View view) {
        // Any state other than visible, including invisible, counts as closed and opens the panel.
        if (commentPanel.getVisibility() != View.VISIBLE) {
            toggleLabel.setText(statusView.getResources().getString(StringIds.closeCommentsLabel));
            commentPanel.setVisibility(View.VISIBLE);
            toggleIcon.setImageResource(DrawableRes.iconCollapse);
        } else {
            // Closing hides the keyboard and clears focus first, so no input stays attached to the
            // hidden edit box. The label then returns to the root item's activity summary, or to
            // the no-activity string when that is null or empty, as in bindViews.
            statusView.hideKeyboard();
            commentText.clearFocus();
            String activitySummary = ActivitySummaryFormatter.getActivitySummary(statusView.getContext(), statusView.item.getRootItem());
            toggleLabel.setText(activitySummary == null || activitySummary.length() <= 0 ? statusView.getResources().getString(StringIds.noActivity) : activitySummary);
            commentPanel.setVisibility(View.GONE);
            toggleIcon.setImageResource(DrawableRes.iconExpand);
        }
    }
}
