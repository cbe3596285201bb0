/*
 * Drives the first-run flip sequence. The constructor adds a welcome page, then starts a repeating
 * idle auto-flip on the shared timer and, on phones, a repeating swipe hint. setCategories adds
 * category pages, and setButtonsEnabled toggles their done buttons. The first touch, a page
 * selection or detaching sets userTouched and cancels the idle task, and nothing in this class
 * sets it back to false. scheduleHint rearms or cancels the hint after each flip and on resume,
 * pause and detach cancel it, and each completed flip submits a usage report.
 */
package flipboard.gui.firstrun;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.FLTextView;
import flipboard.gui.flip.AnimationTask;
import flipboard.gui.flip.FlipContainer;
import flipboard.gui.flip.FlipDirection;
import flipboard.io.UsageEvent;
import flipboard.json.ApiResponse;
import flipboard.model.CategoryGroup;
import flipboard.model.CategoryInfo;
import flipboard.service.FlipboardManager;
import flipboard.util.Strings;
import flipboard.util.TextUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public final class FirstRunFlipView extends FlipContainer {
	/**
	 * Set back to null when cancelled; volatile because scheduleHint and cancelHint test it before
	 * taking the lock.
	 */
	private volatile TimerTask hintTask;

	private final AnimationTask autoFlipTask;
	private final Timer timer;

	/**
	 * Read by IdleFlipTask on the timer thread to skip idle flips.
	 */
	volatile boolean userTouched = false;

	private List<Button> buttons = new ArrayList<Button>(2);

	public FirstRunFlipView(Context context) {
		super(context);
		timer = FlipboardManager.instance.sharedTimer;

		autoFlipEnabled = false;

		View view = View.inflate(context, R.layout.page_first_run, null);

		FLTextView hint = (FLTextView) view.findViewById(R.id.hint);
		if (hint != null) {
			hint.setPaintFlags(hint.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		}

		if (FlipboardManager.isDebug) {
			((ImageView)(view.findViewById(R.id.logo))).setImageResource(R.drawable.logo_forsdkdemo);
		}
		insertFlippableView(-1, view);

		autoFlipTask = new IdleFlipTask(this);
		// First idle check after 1 s, then every 5 s.
		timer.schedule(autoFlipTask, 1000, 5000);

		scheduleHint();
		glView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	public final void setCategories(CategoryGroup categoryGroup, Set<CategoryInfo> selectedCategories) {
		if (categoryGroup != null) {
			// 9 items per page, or 18 on API 18+ when the smallest width is at least 720 dp or the
			// device is in landscape. With 20 categories and 9 per page, pageCount is ceil(20 / 9)
			// = 3, and new pages start at i = 0, 9 and 18, labelled 1, 2 and 3.
			double numberOfItems = 9;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2 && (getResources().getConfiguration().smallestScreenWidthDp >= 720 || getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)) {
				numberOfItems = 18;
			}
			int pageCount = (int)Math.ceil(categoryGroup.categories.size() / numberOfItems);
			SelectCategoriesGrid grid = null;
			int i = 0;

			for (CategoryInfo category: categoryGroup.categories) {
				if (i % numberOfItems == 0) {
					View view = View.inflate(getContext(), R.layout.page_first_run_select_categories, null);
					insertFlippableView(-1, view);
					FLTextView pageIndicator = (FLTextView) view.findViewById(R.id.page_title);
					if (pageCount > 1) {
						pageIndicator.setText(Strings.format(getResources().getString(R.string.category_page_label_templ), i / numberOfItems + 1, pageCount));
					} else {
						pageIndicator.setVisibility(View.GONE);
					}
					grid = (SelectCategoriesGrid) view.findViewById(R.id.categories_grid);
					buttons.add((Button) view.findViewById(R.id.done_btn));
				}
				i++;
				// selectedCategories must be non-null whenever the group has categories.
				grid.addCategory(category, selectedCategories.contains(category));
			}
		}
	}

	@Override
	public final void onPageSelected(int page) {
		super.onPageSelected(page);
		autoFlipTask.cancel();
		userTouched = true;
	}

	private void scheduleHint() {
		if (!FlipboardApplication.instance.isTablet()) {
			if (getCurrentPage() == 0) {
				if (hintTask == null) {
					// Double-checked under the lock so only one hint task is created; it first
					// fires after 14 s and repeats every 14 s.
					synchronized (this) {
						if (getCurrentPage() == 0 && hintTask == null) {
							hintTask = new HintSwipeTask(this);
							timer.schedule(hintTask, 14000, 14000);
						}
					}
				}
			} else {
				cancelHint();
			}
		}
	}

	private void cancelHint() {
		if (hintTask != null) {
			synchronized (this) {
				if (hintTask != null) {
					hintTask.cancel();
					// Nulled so scheduleHint builds a new task, since a cancelled TimerTask cannot
					// be scheduled again.
					hintTask = null;
				}
			}
		}
	}

	@Override
	public final void onFlipComplete(FlipDirection dir) {
		// Only these four direction/page pairs log a named usage event; every flip submits a usage
		// event.
		if (dir == FlipDirection.NEXT && currentPage == 1) {
			UsageEvent.logEvent("FirstRun FlipPastCinemagraph");
		} else if (dir == FlipDirection.NEXT && currentPage == 2) {
			UsageEvent.logEvent("FirstRun FlipGetStarted");
		} else if (dir == FlipDirection.NEXT && currentPage == 3) {
			UsageEvent.logEvent("FirstRun CategoryFlip 2P2");
		} else if (dir == FlipDirection.PREVIOUS && currentPage == 0) {
			UsageEvent.logEvent("FirstRun ViewCinemagraph");
		}

		ApiResponse usageReportData = new ApiResponse();
		usageReportData.put("currentViewIndex", currentPage);
		usageReportData.put("pageCount", pagesVisible);
		usageReportData.put("flipCount", flipCount);
		if (dir == FlipDirection.NEXT) {
			UsageEvent.submit("FirstRun FlipForward", usageReportData);
		} else {
			UsageEvent.submit("FirstRun FlipBackward", usageReportData);
		}
		super.onFlipComplete(dir);
		// Rearms the hint if the flip landed on page 0 and cancels it otherwise.
		scheduleHint();
	}

	// stop the idle flip task on the first touch
	@Override
	public final boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!userTouched) {
			userTouched = true;
			autoFlipTask.cancel();
			// Seeds the fold from the finger's offset from the centre, clamped to half the view.
			// The fold's magnitude is at least a quarter of the view, and the rest goes to
			// foldRemainder. With viewWidth 800 and x = 500: half is 400, offset is 100,
			// foldOffset = max(100, 200) = 200 and foldRemainder = -100. With x = 100: offset is
			// -300, foldOffset is -300 and the remainder is 0.
			float translationDist = verticalFlip ? viewHeight/2 : viewWidth/2;
			float fingerDist = verticalFlip ? ev.getY() : ev.getX();
			float relativeTranslationDist = TextUtil.clamp(fingerDist - translationDist, -translationDist, translationDist);
			if (relativeTranslationDist >= 0) {
				foldOffset = Math.max(relativeTranslationDist, translationDist / 2);
			} else {
				foldOffset = Math.min(relativeTranslationDist, translationDist / -2);
			}
			foldRemainder = relativeTranslationDist - foldOffset;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	protected final synchronized void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		autoFlipTask.cancel();
		cancelHint();
		// don't re-start flipping when user interaction is idle
		userTouched = true;
	}

	@Override
	public final void resume() {
		super.resume();
		// Coming back to page 0 after a resume restarts the hint that pause cancelled.
		scheduleHint();
	}

	@Override
	public final void pause() {
		super.pause();
		cancelHint();
	}

	public final void setButtonsEnabled(boolean enabled) {
		for (Button button: buttons) {
			button.setEnabled(enabled);
		}
	}

	public final boolean isFirstPage() {
		return currentPage == 0;
	}
}
