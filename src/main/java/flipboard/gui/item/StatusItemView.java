/*
 * Item view for a status post: the span picks the full or reduced layout and, above 1, an expanded
 * body; prepare then tags the author with the service name and hides sharing.
 */
package flipboard.gui.item;

import android.content.Context;
import android.view.View;

import flipboard.app.R;
import flipboard.model.FeedItem;
import flipboard.util.Strings;

public final class StatusItemView extends SectionItem {

	boolean expanded;

	public StatusItemView(Context context, FeedItem item) {
		super(context, item);
	}

	@Override
	public final boolean handleBackPress() {
		return false;
	}

	@Override
	protected final int getLayoutId(int section) {
		// Only 1 gets the full layout; every other value, 0 included, gets the reduced one.
		return section == 1 ? R.layout.status_item : R.layout.status_item_reduced;
	}

	@Override
	protected final View getItemView() {
		return this;
	}

	@Override
	protected final View getHeaderView() {
		return headerView;
	}

	@Override
	protected final void setSpan(int section) {
		// Never cleared, so once a span above 1 is seen, the expanded body stays in use.
		if (section > 1) {
			expanded = true;
		}
	}

	@Override
	protected final int getBodyViewId() {
		return expanded ? R.id.status_expanded_body : super.getBodyViewId();
	}

	@Override
	public final void prepare(int width, int height) {
		super.prepare(width, height);

		if (!"status".equals(serviceName)) {
			// E.g. author text Editor with serviceName rss becomes Editor (rss).
			final String author = Strings.format("%s (%s)", authorView.getText(), serviceName);
			authorView.setText(author);
		}

		final View shareView = findViewById(R.id.share_button);
		if (shareView != null) {
			shareView.setVisibility(GONE);
		}

		if (expanded) {
			final View content = findViewById(R.id.status_body);
			// Each call halves the current bottom padding by integer division, e.g. 15 becomes 7.
			content.setPadding(content.getPaddingLeft(), content.getPaddingTop(),
			        content.getPaddingRight(), content.getPaddingBottom() / 2);
		}
	}
}
