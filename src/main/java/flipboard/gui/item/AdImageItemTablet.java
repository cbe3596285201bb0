/*
 * Shows a tablet ad as a single image and opens its click URL when a tap ends inside the ad's hit
 * rectangle. The orientation read in onFinishInflate picks the portrait or landscape image in
 * bindItem and the hit rectangle tested in onTouchEvent. A tap inside the rectangle is reported to
 * the AdManager when both it and the ad listener are set, then routed by URL scheme.
 */
package flipboard.gui.item;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import flipboard.app.R;
import flipboard.gui.FLImageView;
import flipboard.model.FeedItem;
import flipboard.service.AdManager;
import flipboard.service.AdSlotImages;
import flipboard.service.FlipboardManager;
import flipboard.service.FlipboardUrlHandler;
import flipboard.service.Section;
import flipboard.util.AndroidUtil;

public class AdImageItemTablet extends RelativeLayout implements ItemCallbacks {
	FeedItem item;

	boolean pressed;

	FLImageView image;
	int orientation;
	final Paint paint;

	AdManager tracker;
	AdSlotImages adListener;

	public AdImageItemTablet(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClipToPadding(false);
		setWillNotDraw(false);

		// Translucent red fill, used only to draw the hit rectangle when
		// AdManager.shouldShowHitRects() is true.
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.RED);
		paint.setAlpha(100);
		paint.setStrokeWidth(2);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);

		tracker = FlipboardManager.instance.getAds();
	}

	public final void setAdListener(AdSlotImages adListener) {
		this.adListener = adListener;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		((Activity) getContext()).registerForContextMenu(this);

		image = (FLImageView) findViewById(R.id.cover_img);
		image.setForeground(getResources().getDrawable(R.drawable.img_highlighted));

		orientation = getResources().getConfiguration().orientation;
	}

	@Override
	public final void bindItem(Section section, FeedItem item) {
		this.item = item;
		setTag(item);
		boolean portrait = orientation == Configuration.ORIENTATION_PORTRAIT;
		image.setImageUrlWithFocus(portrait ? item.portraitImage : item.landscapeImage, new PointF(0.5f, 0.5f));
		RectF rect = portrait ? item.portraitHitRect : item.landscapeHitRect;
		// draw HIT rect
		if (AdManager.shouldShowHitRects() && rect != null) {
			image.drawImage(rect, paint);
		}
	}

	@Override
	public final FeedItem getItem() {
		return item;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				pressed = true;
				break;
			case MotionEvent.ACTION_UP:
				if (pressed) {
					RectF rect = orientation == Configuration.ORIENTATION_LANDSCAPE ? item.landscapeHitRect : item.portraitHitRect;
					// Touch coordinates are relative to this view; when the orientation has no
					// rectangle, no tap opens anything.
					boolean insideHitRect = rect != null && rect.contains(ev.getX(), ev.getY());
					if (insideHitRect) {
						// market: links go to an ACTION_VIEW intent and flipboard: links go to
						// FlipboardUrlHandler. Any URL it does not handle falls through to
						// AndroidUtil.openUrl, like all other URLs.
						String adURL = item.clickUrl;
						if (tracker != null && adListener != null) {
							tracker.didInteractWithAd(adListener, adURL);
						}
						// open an ad link
						if (adURL.startsWith("market:")) {
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(adURL));
							getContext().startActivity(intent);
						} else if (adURL.startsWith("flipboard:") && FlipboardUrlHandler.handleUrl(getContext(), Uri.parse(adURL))) {
						} else {
							AndroidUtil.openUrl(getContext(), item.clickUrl);
						}
					}
					// Cleared after every up, so an up without a prior down does nothing.
					pressed = false;
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				if (pressed) {
					pressed = false;
				}
				break;
			default:
				break;
		}
		// Registering for a context menu makes the view long-clickable, so super.onTouchEvent
		// consumes the down and the matching up reaches this method.
		return super.onTouchEvent(ev);
	}

	@Override
	public final void refresh() {}
}
