/*
 * Cover-story variant of the section preview that also cross-fades the cover artwork. When the
 * preview contents fade in, the cover image, side image, label and caption fade out, and fadeOut
 * reverses this.
 */
package flipboard.samsung.spen;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import flipboard.app.AppIds;
import flipboard.gui.FLLabelTextView;
import flipboard.gui.FLStaticTextView;
import flipboard.util.Log;

public class TOCSectionPreviewCoverStory extends TOCSectionPreview {
	ImageView coverImage;
	ImageView sideImage;
	FLLabelTextView labelView;
	FLStaticTextView captionView;
	FLStaticTextView bodyTitleView;
	private static Log log = Log.getLog("sectionpreviewcoverstory");

	public TOCSectionPreviewCoverStory(Context context) {
		super(context);
	}

	/**
	 * captionView and bodyTitleView use the same ids as the superclass's subtitle and title views,
	 * so each is the same view animated twice.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		coverImage = (ImageView) findViewById(AppIds.cover_story_image);
		sideImage = (ImageView) findViewById(AppIds.cover_story_side_image);
		labelView = (FLLabelTextView) findViewById(AppIds.cover_story_label);
		captionView = (FLStaticTextView) findViewById(AppIds.cover_story_subtitle);
		bodyTitleView = (FLStaticTextView) findViewById(AppIds.section_preview_title);
	}

	public TOCSectionPreviewCoverStory(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TOCSectionPreviewCoverStory(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * super.fadeIn may first fade the caption out at half speed; the later startAnimation call
	 * replaces that animation, so the caption takes the full duration.
	 */
	@Override
	public final void fadeIn(int duration) {
		super.fadeIn(duration);
		fadeInView(bodyTitleView, duration);
		fadeOutView(coverImage, duration);
		fadeOutView(sideImage, duration);
		fadeOutView(labelView, duration);
		fadeOutView(captionView, duration);
	}

	@Override
	public final void fadeOut(int duration) {
		super.fadeOut(duration);
		fadeOutView(bodyTitleView, duration);
		fadeInView(coverImage, duration);
		fadeInView(sideImage, duration);
		fadeInView(labelView, duration);
		fadeInView(captionView, duration);
	}
}
