/*
 * A pop-up section preview for the table of contents. bindItems fills a header image, a title and
 * up to three item rows. Touches open the section or the tapped item, and hover events track
 * whether the pointer is still over the preview. The view must be inflated, and setSection and
 * setAnchorView called, before bindItems or setCoverStory, since both read the section, the anchor
 * and the views found in onFinishInflate. fadeIn and fadeOut swap the header and rows against the
 * footer, or against the cover-story subtitle when coverStory is set.
 */
package flipboard.samsung.spen;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import flipboard.activities.DetailTabletActivity;
import flipboard.app.AppIds;
import flipboard.app.DimenIds2;
import flipboard.app.FlipboardApplication;
import flipboard.app.LayoutRes;
import flipboard.app.StringIds;
import flipboard.gui.FLImageView;
import flipboard.gui.FLStaticTextView;
import flipboard.gui.TextTarget;
import flipboard.gui.toc.CoverStoryTextPage;
import flipboard.gui.toc.SectionTile;
import flipboard.gui.toc.TileView;
import flipboard.model.FeedItem;
import flipboard.service.Section;
import flipboard.util.Log;
import flipboard.util.TextUtil;

import java.util.ArrayList;
import java.util.List;

public class TOCSectionPreview extends RelativeLayout {
	private static Log log = Log.getLog("sectionpreview");
	private Section section;
	private LinearLayout itemsContainer;
	private FLImageView imageView;
	private FLStaticTextView titleView;
	private View headerView;
	private View anchorView;
	private boolean coverStory;
	private View footerView;
	private FLStaticTextView subtitleView;
	private View subtitleContainer;
	/**
	 * Stays null on API levels below 14, so hover exits are then never reported.
	 */
	private PreviewListener hoverListener;
	/**
	 * Set by hover moves inside the preview; cleared only when a listener is told of an exit.
	 */
	private boolean hovering = false;

	public TOCSectionPreview(Context context) {
		super(context);
	}


	public TOCSectionPreview (Context context, AttributeSet attrs){
		super(context, attrs);
		imageView = (FLImageView) this.findViewById(AppIds.section_preview_image);
		itemsContainer = (LinearLayout) this.findViewById(AppIds.section_preview_items);
	}

	public TOCSectionPreview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public final View getAnchorView() {
		return anchorView;
	}


	public final void setAnchorView(View anchorView) {
		this.anchorView = anchorView;
	}

	public final void setSection(Section section) {
		this.section = section;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Title text is drawn at one and a half times the dimension, truncated to whole pixels: a
		// 21px value gives 31px.
		imageView = (FLImageView) this.findViewById(AppIds.section_preview_image);
		imageView.setCropToFill(true);
		itemsContainer = (LinearLayout) this.findViewById(AppIds.section_preview_items);
		titleView = (FLStaticTextView) this.findViewById(AppIds.section_preview_title);
		Resources res = getResources();
		int titleSize = res.getDimensionPixelSize(DimenIds2.section_preview_title_size);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (titleSize * 1.5f));
		headerView = findViewById(AppIds.section_preview_header);
		footerView = findViewById(AppIds.section_preview_footer);
		subtitleView = (FLStaticTextView) this.findViewById(AppIds.cover_story_subtitle);
		subtitleContainer = findViewById(AppIds.cover_story_subtitle_container);
	}

	/**
	 * On older API levels the previous listener is kept and only a warning is logged.
	 */
	public final void setHoverListener(PreviewListener hoverListener) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			this.hoverListener = hoverListener;
		} else {
			log.warning("Fail to add TOC hover listener. Hover feature only available for API version 14 and above.");
		}
	}

	/**
	 * Compares by reference, so only the instance currently stored can clear itself.
	 */
	public final void removeHoverListener(PreviewListener hoverListener) {
		if (this.hoverListener == hoverListener) {
			this.hoverListener = null;
		}
	}

	public final boolean isHovering() {
		return hovering;
	}

	/**
	 * Consumes any event whose raw position falls inside the preview, whatever its action; points
	 * outside return false and do nothing. Row i is treated as position i of section.getItems(),
	 * so the rows must be bound in that list's order.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = false;
		if (isPointInView(event, this)) {
			result = true;
			if (isPointInView(event, this.itemsContainer)) {
				List<FeedItem> items = section.getItems();

				for (int i = 0; i < itemsContainer.getChildCount(); i++) {
					// Only the first row containing the point is used; the loop stops there even
					// when the list has no item at that index.
					if (isPointInView(event, itemsContainer.getChildAt(i))) {
						if (items != null && items.size() > i) {
							if (FlipboardApplication.instance.isTablet()) {
								String targetItem = null;
								FeedItem feedItem = items.get(i);
								// An album opens at its first sub item; an album without sub items
								// leaves targetItem null, and nothing is launched.
								if (feedItem.type.equals("album")) {
									if (feedItem.subItems != null && !feedItem.subItems.isEmpty()) {
										targetItem = feedItem.subItems.get(0).id;
									} else {
										log.warning("Clicked a section preview item of type album but has no sub items");
									}
								} else {
									targetItem = feedItem.id;
								}
								// albums contribute their sub items instead of themselves
								List<String> itemList = new ArrayList<String>();
								// Example: items A, album B with b1 and b2, and C, with row 1
								// touched, give the ids A, b1, b2, C and the current item b1.
								for (FeedItem item : items) {
									if (item.type.equals("album")) {
										if (item.subItems != null && !item.subItems.isEmpty()) {
											for (FeedItem aItem : item.subItems) {
												itemList.add(aItem.id);
											}
										}
									} else {
										itemList.add(item.id);
									}
								}
								if (!itemList.isEmpty() && targetItem != null) {
									Context c = getContext();
									Intent intent = new Intent(c, DetailTabletActivity.class);
									// The detail screen receives the section's id alias, every
									// flattened id as a String array, and the tapped id to start
									// at.
									intent.putExtra("sid", section.getSectionIdAlias());
									String[] sa = new String[itemList.size()];
									intent.putExtra("extra_item_ids", itemList.toArray(sa));
									intent.putExtra("extra_current_item", targetItem);
									c.startActivity(intent);
								}

							} else {
								// Phones instead open the section's own screen, with the tapped
								// item's id as an extra.
								Context c = getContext();
								Intent intent = section.createIntent(c, "toc");
								intent.putExtra("item", items.get(i).id);
								c.startActivity(intent);
							}
						}
						break;
					}
				}
			} else {
				// A touch elsewhere in the preview, outside the rows, opens the section without a
				// target item.
				Context c = getContext();
				c.startActivity(section.createIntent(c, "toc"));
			}
		}
		return result;
	}

	/**
	 * Raw coordinates of (0, 0) count as inside, so such moves keep hovering true. A move outside
	 * clears hovering only when a listener exists; without one, isHovering keeps returning true.
	 */
	@Override
	public boolean onHoverEvent(MotionEvent event) {
		boolean result = false;
		int eventAction = event.getAction();
		if (eventAction == MotionEvent.ACTION_HOVER_MOVE) {
			if ((event.getRawX() == 0 && event.getRawY() == 0) || isPointInView(event, this)) {
				hovering = true;
				result = true;
			} else {
				// the pointer left the preview without an exit event
				if (hoverListener != null) {
					String message = " Section Preview send calculated hover exit event at Section " + section.getTitle();
					hovering = false;
					hoverListener.onHoverExit(this);
				}
			}

		} else if (eventAction == MotionEvent.ACTION_HOVER_EXIT) {
			// A real exit is always consumed, but hovering is only cleared when a listener exists.
			if (hoverListener != null) {
				String message = " Section Preview send hover exit event at Section " + section.getTitle();
				hovering = false;
				hoverListener.onHoverExit(this);
			}
			result = true;
		}
		return result;
	}

	/**
	 * Tests the event's raw screen position against the view's on-screen bounds, edges included: a
	 * 50 by 30 view at (100, 200) accepts x from 100 to 150 and y from 200 to 230.
	 */
	private static boolean isPointInView(MotionEvent event, View view) {
		int[] location = new int[]{0, 0};
		view.getLocationOnScreen(location);
		return (event.getRawX() >= location[0] && event.getRawX() <= (location[0] + view.getWidth()) &&
				(event.getRawY() >= location[1] && event.getRawY() <= (location[1] + view.getHeight())));
	}

	/**
	 * The items argument supplies the rows, while the section supplies the header image and title.
	 */
	public final void bindItems(List<FeedItem> items) {
		FeedItem tocFeedItem = section.getTocItem();
		// Without a toc item or its localized text, the image takes the anchor tile's colour as
		// its background, and keeps what it showed before when the anchor isn't a SectionTile with
		// a colour index. A colour index of zero or more must lie within TileView.colorResIds.
		if (tocFeedItem == null || tocFeedItem.getLocalizedText() == null) {
			if (anchorView instanceof SectionTile && ((SectionTile) anchorView).tile.getColorIndex() >= 0) {
				int id = ((SectionTile) anchorView).tile.getColorIndex();
				int color = TileView.colorResIds[id];
				imageView.setBackgroundDrawable(getResources().getDrawable(color));
			}
		} else {
			imageView.setImageItem(tocFeedItem);
		}
		// The title is left unchanged when the section has no toc item.
		if (tocFeedItem != null) {
			if (section.isCoverStories()) {
				titleView.setText(getResources().getString(StringIds.cover_stories));
			} else {
				titleView.setText(section.getTitle());
			}

		}
		// On phones a cover-story preview replaces the enlarged title size from setCoverStory with
		// the unscaled dimension.
		if (coverStory && !FlipboardApplication.instance.isTablet()) {
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(DimenIds2.cover_story_title_size));
		}
		// at most three items are previewed
		List<SectionPreviewItem> viewItems = new ArrayList<SectionPreviewItem>();
		for (FeedItem item : items) {
			viewItems.add(new SectionPreviewItem(this, item));
			if (viewItems.size() >= 3) {
				break;
			}
		}

		// Old rows are removed first, so rebinding replaces the rows rather than appending to
		// them.
		itemsContainer.removeAllViews();
		for (int i = 0; i < viewItems.size(); i++) {
			View view = View.inflate(getContext(), LayoutRes.section_preview_item, null);
			TextTarget titleView = (TextTarget) view.findViewById(AppIds.preview_item_title);
			TextTarget urlView = (TextTarget) view.findViewById(AppIds.preview_item_author);
			TextTarget timestampView = (TextTarget) view.findViewById(AppIds.preview_item_time);
			View divider = view.findViewById(AppIds.preview_item_divider);
			// Only the second and third rows make their divider visible; the first keeps the
			// layout's setting.
			if (i > 0) {
				divider.setVisibility(VISIBLE);
			}
			SectionPreviewItem viewItem = viewItems.get(i);
			titleView.setText(viewItem.title);
			// A null or empty byline hides its view with GONE, so the row collapses instead of
			// leaving a blank line.
			if (viewItem.imageUrl != null && viewItem.imageUrl.length() > 0) {
				urlView.setText(viewItem.imageUrl);
				urlView.setVisibility(VISIBLE);
			} else {
				urlView.setVisibility(GONE);
			}
			timestampView.setText(TextUtil.formatTime(getContext(), viewItem.timestamp * 1000));
			itemsContainer.addView(view);
		}
	}

	/**
	 * Reveals the preview content. For cover stories the footer disappears at once, and the
	 * subtitle fades out in half the time with integer division: 301 ms gives 150 ms.
	 */
	public void fadeIn(int duration) {
		fadeInView(headerView, duration);
		fadeInView(itemsContainer, duration);
		if (coverStory) {
			footerView.setVisibility(GONE);
			fadeOutView(subtitleView, duration / 2);
			fadeOutView(subtitleContainer, duration / 2);
		} else {
			fadeOutView(footerView, duration);
		}
	}

	/**
	 * Reverses fadeIn. For cover stories the subtitle returns over the full duration, while a
	 * footer hidden by fadeIn stays GONE.
	 */
	public void fadeOut(int duration) {
		fadeOutView(headerView, duration);
		fadeOutView(itemsContainer, duration);
		if (coverStory) {
			fadeInView(subtitleView, duration);
			fadeInView(subtitleContainer, duration);
		} else {
			fadeInView(footerView, duration);
		}
	}

	static void fadeInView(View view, int duration) {
		Animation animation = new AlphaAnimation(0, 1);
		animation.setDuration(duration);
		animation.setFillBefore(true);
		view.startAnimation(animation);
	}

	/**
	 * setFillAfter keeps the view transparent once the animation ends; it still takes its place in
	 * the layout until another animation replaces this one.
	 */
	static void fadeOutView(View view, int duration) {
		Animation animation = new AlphaAnimation(1, 0);
		animation.setDuration(duration);
		animation.setFillAfter(true);
		view.startAnimation(animation);
	}

	/**
	 * Needs onFinishInflate to have run, and setAnchorView first for the subtitle to be copied.
	 * Enlarges the title to 1.5 times cover_story_title_size and pads it by 15 dp on each side,
	 * converted with the display density: at density 2 that is 30 px. Passing false only clears
	 * the flag, and any sizes and padding already applied stay.
	 */
	public final void setCoverStory(boolean coverStory) {
		this.coverStory = coverStory;
		if (coverStory) {
			Resources res = getResources();
			int titleSize = res.getDimensionPixelSize(DimenIds2.cover_story_title_size);
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (titleSize * 1.5f));
			int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15f, res.getDisplayMetrics());
			titleView.setPadding(padding, padding, padding, padding);
			// Only a CoverStoryTextPage anchor supplies subtitle text, taken from its own title
			// view; otherwise the subtitle views are left as inflated.
			if (anchorView instanceof CoverStoryTextPage) {
				CoverStoryTextPage page = (CoverStoryTextPage) anchorView;
				subtitleView.setText((page).getTitleView().getText());
				subtitleView.setVisibility(VISIBLE);
				subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (res.getDimensionPixelSize(DimenIds2.cover_story_subtitle_size) * 1.5f));
				subtitleContainer.setVisibility(VISIBLE);
			}
		}
	}

	public final boolean isCoverStory() {
		return coverStory;
	}
}
