/*
 * A header-and-list panel: onFinishInflate finds the list, header views and action button in the
 * inflated layout and binds the list to its own ContentDrawerAdapter. Callers fill the header
 * through setUserInfo, setNameAndDescription or setAvatarImage and the rows through setItems, and
 * can swap in another adapter with setAdapter and restoreAdapter. Once both feedId and
 * nextPageToken are set, the view listens to list scrolling; when the last row comes into view it
 * clears the token, shows a loading row and fetches the next page through FlipboardManager with a
 * FeedLoadCallback. onFinishInflate must run before the setters, since most of them dereference
 * views found there.
 */
package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import flipboard.activities.FlipboardActivity;
import flipboard.app.AppIds;
import flipboard.app.FlipboardApplication;
import flipboard.app.StringIds;
import flipboard.service.FlipboardManager;
import flipboard.service.UsageTracker;

import java.util.List;

public class ContentDrawerView extends RelativeLayout implements AbsListView.OnScrollListener {
	public ContentDrawerAdapter adapter;
	public EditableListView listView;
	public boolean visible = true;
	FLBusyView busyView;
	public Button actionButton;
	public int mode;
	TextView titleView;
	public String name;
	public String description;
	public boolean hasEditButton;
	public String feedId;
	private FLImageView avatarView;
	private TextTarget nameView;
	private TextTarget descriptionView;
	public volatile String nextPageToken;
	public boolean loadingMore;
	public String extra;
	View footerView;
	View divider;
	View shadowView;

	public ContentDrawerView(Context context) {
		super(context);
	}
	
	public ContentDrawerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		
		// Two list ids are tried so one class serves layouts that use either id; if neither is
		// present, the calls below fail with a NullPointerException.
		listView = (EditableListView) findViewById(AppIds.contentDrawerList);
		if (listView == null) {
			listView = (EditableListView) findViewById(AppIds.drawerList);
		}
		listView.setEmptyView(findViewById(AppIds.contentDrawerEmpty));
		busyView = (FLBusyView) findViewById(AppIds.contentDrawerBusy);
		// The cast requires the view to be inflated with a FlipboardActivity as its Context, or a
		// ClassCastException is thrown here.
		adapter = new ContentDrawerAdapter((FlipboardActivity) getContext());
		listView.setAdapter(adapter);
		
		nameView = (TextTarget) findViewById(AppIds.contentDrawerTitle);
		descriptionView = (TextTarget) findViewById(AppIds.contentDrawerSubtitle);
		avatarView = (FLImageView) findViewById(AppIds.contentDrawerAvatar);
		actionButton = (Button) findViewById(AppIds.actionButton);
		
		listView.setDragListener(new ContentDrawerDragListener(this));
		footerView = findViewById(AppIds.footer);
		divider = findViewById(AppIds.divider);
		shadowView = findViewById(AppIds.shadow);
	}
	
	public final void setFeedId(String feedId) {
		this.feedId = feedId;
	}
	
	public final void setNextPageToken(String nextPageToken) {
		this.nextPageToken = nextPageToken;
		// The scroll listener is attached only when both values are set, so setFeedId must come
		// first for paging to start; it is never detached, which is why onScroll checks both
		// values again.
		if (feedId != null && nextPageToken != null)
			listView.setOnScrollListener(this);
	}

	public final void setVisible(boolean visible) {
		this.visible = visible;
	}
	
	public final void setUserInfo(String name, String description, String imageName) {
		if (imageName != null) {
			avatarView.setImageUrl(imageName);
		} else {
			// With no image name, the drawable named avatar_default is looked up by name in the
			// app's package.
			int id = getContext().getResources().getIdentifier("avatar_default", "drawable", FlipboardManager.instance.getContext().getPackageName());
			avatarView.setResourceId(id);
		}
		setNameAndDescription(name, description);
	}

	public final void setNameAndDescription(String name, String description) {
		this.name = name;
		this.description = description;
		nameView.setText(name);
		// The subtitle view is optional in the layout, but nameView is not checked, so the layout
		// must contain the title.
		if (descriptionView != null) {
			descriptionView.setText(description);
		}
	}
	
	public final void setAvatarImage(String imageName) {
		if (avatarView != null) {
			int id;
			if (imageName != null) {
				// The name is first tried as a drawable resource name.
				id = getContext().getResources().getIdentifier(imageName, "drawable", FlipboardApplication.instance.getPackageName());
			} else {
				id = getContext().getResources().getIdentifier("avatar_default", "drawable", FlipboardApplication.instance.getPackageName());
			}
			// getIdentifier returns 0 when no resource matches, so the name is then treated as an
			// image URL; a null name with no avatar_default resource ends in setImageUrl(null).
			if (id != 0) {
				avatarView.setResourceId(id);
			} else {
				avatarView.setImageUrl(imageName);
			}
		}
	}
	
	public final void setItems(List items) {
		adapter.setItems(items);
	}
	
	public final void showEditButton() {
		actionButton.setVisibility(VISIBLE);
		actionButton.setText(StringIds.editButtonLabel);
		hasEditButton = true;
	}

	public final void showLoadMoreButton() {
		loadingMore = true;
		actionButton.setVisibility(VISIBLE);
		actionButton.setText(getContext().getString(StringIds.loadMoreLabel));
		actionButton.setOnClickListener(new LoadMoreClickListener(this));
	}

	@Override
	public void onScroll(AbsListView absListView, int firstItem, int pageSize, int totalSize) {
		if (feedId != null && nextPageToken != null) {
			// A fetch starts once the last row is on screen: firstItem 10 with pageSize 5 reaches
			// totalSize 15. An empty list (totalSize 0) never triggers it.
			boolean loadMore = totalSize > 0 && firstItem + pageSize >= totalSize;
			if (loadMore) {
				final String pageTokenToPin = nextPageToken;
				// The token is cleared before the fetch so later scroll callbacks cannot request
				// the same page again; the saved copy goes to the callback.
				nextPageToken = null;
				final ContentDrawerAdapter pinAdapter = adapter;
				pinAdapter.showLoading();
				FlipboardManager.instance.getSelf().fetchPage(FlipboardManager.instance.getUser(), FlipboardManager.instance.getConfigService(feedId), pageTokenToPin,
						new FeedLoadCallback(this, pinAdapter, pageTokenToPin));
			}
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView arg0, int arg1) {
	}

	public final void setAdapter(ListAdapter a) {
		if (listView.getAdapter() != a) {
			listView.setAdapter(a);
		}
	}

	public final void restoreAdapter() {
		if (listView.getAdapter() != adapter) {
			listView.setAdapter(adapter);
		}
	}
	
	public final void showMessageResource(int resourceId) {
		// The two booleans are passed as format arguments to getString.
		showMessage(getResources().getString(resourceId, true, false));
	}

	public final void showMessage(String message) {
		SetTextTask task = new SetTextTask(this, message);
		// The text is applied by SetTextTask on the main thread rather than directly in the
		// caller's thread.
		FlipboardManager.instance.runOnMainThread(task);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// consume others touch events
		super.onTouchEvent(event);
		// Returning true consumes every touch that reaches the panel, so it never passes to views
		// behind it.
		return true;
	}

	public final void dismissEditHint() {
		FlipboardManager fm = FlipboardManager.instance;
		TrackViewsTask task = new TrackViewsTask(this);
		// View tracking is deferred 250 ms on the main thread; the edit-button tracking below runs
		// at once.
		fm.postToMainAfter(250, task);

		if (hasEditButton)
			UsageTracker.instance.trackView(findViewById(AppIds.actionButton), "CGEditFlipboard");
	}
}
