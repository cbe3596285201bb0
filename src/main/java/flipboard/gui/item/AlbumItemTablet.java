/*
 * Shows an album card on tablets. A header holds the cover, count badge, title, source icon, date
 * and activity subtitle and a likes button, above an AlbumView that tiles the album's items.
 * bindItem registers the card as a listener on the root item, whose changes post an
 * AlbumRefreshRunnable to the main thread, and onDetachedFromWindow removes the listener again.
 * AlbumView picks a tile template by score, adds placeholder image views, and loads or drops the
 * real images as its page moves near to or away from the visible one.
 */
package flipboard.gui.item;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.ActivitySummaryFormatter;
import flipboard.gui.FLButton;
import flipboard.gui.FLImageView;
import flipboard.gui.FLLabelTextView;
import flipboard.gui.TextTarget;
import flipboard.gui.ViewStateListener;
import flipboard.model.AlbumTemplate;
import flipboard.model.AlbumTile;
import flipboard.model.FeedItem;
import flipboard.model.FeedItemListener;
import flipboard.model.Metadata;
import flipboard.model.ConfigService;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.util.Strings;
import flipboard.util.TextUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AlbumItemTablet extends LinearLayout implements ItemCallbacks, FeedItemListener {
	FeedItem item;
	Section section;
	FLLabelTextView subtitleLabel;
	FLLabelTextView countLabel;
	FLImageView coverImage;
	FLImageView sourceImage;
	TextTarget titleView;

	private AlbumView albumView;

	public AlbumItemTablet(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClipToPadding(false);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		((Activity) getContext()).registerForContextMenu(this);
		setPadding(0, 0, 0, 0);
		titleView = (TextTarget) findViewById(R.id.title);
		coverImage = (FLImageView) findViewById(R.id.cover_image);
		sourceImage = (FLImageView) findViewById(R.id.icon_img);
		countLabel = (FLLabelTextView) findViewById(R.id.count_label);
		subtitleLabel = (FLLabelTextView) findViewById(R.id.subtitle);
	}

	@Override
	public final void bindItem(Section section, FeedItem item) {
		this.section = section;
		this.item = item;
		// Pairs with the removeListener call on detach; onItemChanged hands each change to the
		// main thread.
		item.getRootItem().addListener(this);

		setTag(item);
		FeedItem rootItem = item.getRootItem();
		if (rootItem.coverImage != null) {
			coverImage.setImageItem(rootItem.coverImage);
		}

		countLabel.setText(Strings.format(getResources().getString(R.string.album_count_badge_templ), rootItem.albumCount));

		// The title comes from getCachedLinkHash and is set only when non-empty; otherwise the
		// layout's text stays.
		String title = item.getCachedLinkHash();
		if (title != null && title.length() > 0) {
			titleView.setText(title);
		}

		if (item.socialKey != null) {
			ConfigService source = FlipboardManager.instance.getConfigService(item.socialKey);
			if (source != null) {
				if (source.iconUrl != null) {
					sourceImage.setImageUrl(source.iconUrl);
				}
			}
		}
		updateSubtitle();

		FLButton followBtn = (FLButton) findViewById(R.id.follow_btn);
		Metadata link = item.getRootItem().getAuthorLink();
		// Uses the larger of itemCount and the album item count, e.g. 3 and 5 give 5. The button
		// is hidden when that is 0 or the root item has no author link; otherwise it carries the
		// link as its tag.
		int likeCount = Math.max(item.itemCount, item.albumItems.size());
		if (likeCount > 0 && link != null) {
			followBtn.setText(Strings.format(getContext().getString(R.string.likes_count_templ), likeCount));
			followBtn.setTag(link);
		} else {
			followBtn.setVisibility(View.GONE);
		}

		View topBar = findViewById(R.id.top_bar);
		topBar.setTag(item);

		albumView = (AlbumView) findViewById(R.id.album);
		albumView.bindItem(section, item);
	}

	@Override
	public final FeedItem getItem() {
		return item;
	}

	final void updateSubtitle() {
		// dateCreated is in seconds, and multiplying by 1000L gives milliseconds in long
		// arithmetic. The summary is appended after a middle dot only when non-empty.
		String formattedDate = TextUtil.formatDate(getContext(), item.dateCreated * 1000L).toString();
		String summary = ActivitySummaryFormatter.getActivitySummary(getContext(), item.getRootItem());
		String subtitle = formattedDate;
		if (summary != null && summary.length() > 0) {
			subtitle = formattedDate + " \u00b7 " + summary;
		}
		subtitleLabel.setText(subtitle);
	}

	@Override
	public final void refresh() {}

	@Override
	public final void onItemChanged(FeedItem item) {
		FlipboardManager.instance.runOnMainThread(new AlbumRefreshRunnable(this));
	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (item != null) item.getRootItem().removeListener(this);
	}

	public final AlbumTemplate getAlbumTemplate() {
		// Null until the inner view's bindItem has chosen a template.
		return albumView.album;
	}

	public final AlbumView getAlbum() {
		return albumView;
	}

	public static class AlbumView extends ViewGroup implements ViewStateListener, ItemCallbacks {
		FeedItem item;
		AlbumTemplate album;

		/**
		 * True while the image views are empty placeholders.
		 */
		private boolean imagesDeferred = true;
		/**
		 * imageViews and items are parallel lists, with one entry per tile of the chosen template.
		 */
		private List<FLImageView> imageViews = new ArrayList<FLImageView>();
		private List<FeedItem> items = new ArrayList<FeedItem>();

		public AlbumView(Context context) {
			this(context, null);
		}

		public AlbumView(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		public final void bindItem(Section section, FeedItem item) {
			FlipboardManager.assertUiThread();

			this.item = item;

			boolean viewPortrait = FlipboardApplication.instance.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

			// pick the album template whose tiles best fit the items
			int albumBestScore = Integer.MIN_VALUE;
			// Iterates a copy of the shared layout list. At least one non-excluded template must
			// have no more tiles than the album has items; otherwise album keeps its previous
			// value, which is null on the first bind.
			for (AlbumTemplate candidate: new ArrayList<AlbumTemplate>(FlipboardApplication.instance.sectionLayouts)) {
				if (candidate.excluded) {
					continue;
				}
				List<AlbumTile> tiles = candidate.getTiles(viewPortrait);
				int tilesCount = tiles.size();
				if (tilesCount > item.albumItems.size()) {
					// candidate album has more tiles than there are items
					continue;
				}
				// Each tile adds 10 to the score, 10 for each source dimension at least the tile's
				// on-screen size, and 50 when image and tile are both taller than wide or both
				// wider than tall. E.g. a 0.5 by 1.0 tile on a 1280 by 800 screen is 640 by 800
				// px, so a 600 by 900 image adds 10 for height and 50 for shape. On a tie the
				// earlier template is kept.
				int score = tilesCount * 10;
				for (int i = 0; i < tiles.size(); i++) {
					AlbumTile tile = tiles.get(i);
					FeedItem tileItem = item.albumItems.get(i);

					// tile size in screen pixels
					int displayWidth = (int)(tile.getWidth(viewPortrait) * FlipboardApplication.instance.getScreenWidth());
					int displayHeight = (int)(tile.getHeight(viewPortrait) * FlipboardApplication.instance.getScreenHeight());

					// item size in source pixels
					int sourceWidth = tileItem.width;
					int sourceHeight = tileItem.height;

					// prefer images that are as big as the tile item size on screen or larger
					if (sourceWidth >= displayWidth) score += 10;
					if (sourceHeight >= displayHeight) score += 10;

					// prefer crop in narrow tiles and non-crop in wide tiles
					if (sourceWidth < sourceHeight && displayWidth < displayHeight) score += 50;
					if (sourceWidth > sourceHeight && displayWidth > displayHeight) score += 50;
				}
				if (score > albumBestScore) {
					albumBestScore = score;
					album = candidate;
				}
			}

			List<AlbumTile> tiles = album.getTiles(viewPortrait);
			for (int i=0; i<tiles.size(); i++) {
				AlbumTile tile = tiles.get(i);

				// loading view
				FLImageView imageView = (FLImageView) inflate(getContext(), R.layout.album_image_view, null);

				// copy sub-item
				FeedItem tileItem = item.albumItems.get(i);
				// Each tile gets a copy of its item, and a copy with no children gets the album
				// item as its only child. Images are not loaded here; the views stay empty until
				// onStateChanged.
				tileItem = tileItem.copy();
				if (tileItem.children == null) {
					tileItem.children = Collections.singletonList(item);
				}
				items.add(tileItem);

				imageViews.add(imageView);
				addView(imageView);
			}
		}

		@Override
		public final FeedItem getItem() {
			return item;
		}

		/** How many of the album's items the chosen template shows. */
		public final int getVisibleCount() {
			return items.size();
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
			int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
			// Orientation here comes from the measured size, not the configuration used to pick
			// the template. Each tile gets its fractional share, e.g. 0.5 of 1000 px is 500 px.
			boolean portrait = measuredWidth < measuredHeight;
			for (int i=0; i<imageViews.size(); i++) {
				AlbumTile tile = album.getTiles(portrait).get(i);
				View child = imageViews.get(i);
				int width = Math.round(measuredWidth * tile.getWidth(portrait));
				int height = Math.round(measuredHeight * tile.getHeight(portrait));

				child.measure(
						MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			}
			setMeasuredDimension(measuredWidth, measuredHeight);
		}

		@Override
		protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
			int width = right - left;
			int height = bottom - top;
			boolean portrait = width < height;
			int masterPadding = getResources().getDimensionPixelSize(R.dimen.album_item_padding);
			List<AlbumTile> tiles = album.getTiles(portrait);
			for (int i=0; i<tiles.size(); i++) {
				AlbumTile tile = tiles.get(i);
				int childLeft = Math.round(width * tile.getLeft(portrait));
				int childTop = Math.round(height * tile.getTop(portrait));
				int childRight = childLeft + Math.round(width * tile.getWidth(portrait));
				int childBottom = childTop + Math.round(height * tile.getHeight(portrait));
				// add padding
				if (childLeft > 1) childLeft += masterPadding/2;
				if (childTop > 1) childTop += masterPadding/2;
				if (childRight < width - 1) childRight -= masterPadding/2;
				if (childBottom < height - 1) childBottom -= masterPadding/2;
				// Children are matched to tiles by index, and onStateChanged keeps this order by
				// removing and re-adding every view in sequence.
				getChildAt(i).layout(childLeft, childTop, childRight, childBottom);
			}
		}

		@Override
		public final void onStateChanged(boolean isForeground, int currentPage) {
			FlipboardManager.assertUiThread();
			// Loads when in the foreground within one page of the current one, or at page 0
			// whether in the foreground or not. E.g. background at page 0 loads, while foreground
			// at page 2 drops loaded images.
			if ((isForeground && currentPage >= -1 && currentPage <= 1) || currentPage == 0) {
				// load real images only in the visible section and at most 1 section away
				if (imagesDeferred) {
					imagesDeferred = false;
					for (int i = 0; i < items.size(); i++) {
						FeedItem item = items.get(i);
						FLImageView imageView = imageViews.get(i);
						imageView.setImageItem(item);
						imageView.setTag(item);
					}
				}
			} else if (!imagesDeferred) {
				// replace the loaded image views with empty ones
				imagesDeferred = true;
				// Fresh placeholders replace the loaded views so their images leave the hierarchy,
				// and imagesDeferred lets a later near-visible state load them again.
				List<FLImageView> newImageViews = new ArrayList<FLImageView>();
				for (FLImageView imageView: imageViews) {
					removeView(imageView);
					FLImageView deferredImageView = (FLImageView) inflate(getContext(), R.layout.album_image_view, null);
					newImageViews.add(deferredImageView);
					addView(deferredImageView);
				}
				imageViews = newImageViews;
			}
		}

		@Override
		public final String getUrl() {
			// A fixed label, not a link.
			return "Album item";
		}

		@Override
		public final void refresh() {}
	}
}
