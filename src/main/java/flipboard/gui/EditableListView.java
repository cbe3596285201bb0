/*
 * A ListView that supports drag-to-reorder while editing is on. A touch-down in the right quarter
 * of the list copies that row's drawing cache into a half-transparent ImageView, which is added to
 * the WindowManager as a floating overlay and moved by updateDragPosition as the finger moves.
 * Holding near the top or bottom edge starts a ScrollUp or ScrollDown task on the shared timer
 * every 20 ms until the finger moves back. On release or cancel, the overlay is removed, a drop
 * row is found and dragListener.onProgress receives the start and drop positions. The listener
 * also gets onSuccess with the item when the drag starts and onUpdate when the overlay is removed.
 */
package flipboard.gui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import flipboard.service.FlipboardManager;

import java.util.TimerTask;

public class EditableListView extends ListView {
	boolean editing = false;
	boolean dragging;
	ImageView dragImageView;
	int dragFromPosition;
	int dropPosition;
	int touchOffset;
	int rawOffset;
	View dragItemView;
	ResultListener dragListener;
	TimerTask scrollTask;
	
	public EditableListView(Context context) {
		super(context);
		
		setVerticalFadingEdgeEnabled(false);
	}
	
	public EditableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalFadingEdgeEnabled(false);
	}
	
	public EditableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setVerticalFadingEdgeEnabled(false);
	}
	
	public final void setEditing(boolean value) {
		if (value != editing) {
			editing = value;
			
			// The cast requires the adapter to be a ContentDrawerAdapter whenever editing is
			// toggled.
			ContentDrawerAdapter adapter = (ContentDrawerAdapter) this.getAdapter();
			adapter.setEditing(value);
			// Any overlay and auto-scroll are torn down before the drag fields are reset, so
			// toggling mid-drag leaves no floating window or running timer.
			stopDragging();
			cancelScroll();
			dragImageView = null;
			dragging = false;
			dragFromPosition = 0;
			dropPosition = 0;
			touchOffset = 0;
			rawOffset = 0;
			this.invalidateViews();
		}
	}
	
	public final boolean isEditing() {
		return editing;
	}
	
	public final void setDragListener(ResultListener listener) {
		dragListener = listener;
	}
    
	@Override
    public boolean onTouchEvent(MotionEvent event) {
		if (!editing) {
			return super.onTouchEvent(event);
		}

		int action = event.getAction();		
		int x = (int) event.getX();
		int y = (int) event.getY();
		
		// a drag can only start in the right quarter of the list
    	if (action == MotionEvent.ACTION_DOWN && x > (getWidth() * 3 / 4)) {
    		dragging = true;
    	}
		
		// Touches that did not start a drag keep normal scrolling and clicks.
		if (!dragging) {
			return super.onTouchEvent(event);
		}

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			cancelScroll();
			dragFromPosition = pointToPosition(x, y);
			if (dragFromPosition == AdapterView.INVALID_POSITION) {
				break;
			}
			// Child views are indexed from the first visible row, so the adapter position minus
			// getFirstVisiblePosition gives the child index.
			View item = getChildAt(dragFromPosition - getFirstVisiblePosition());
			touchOffset = y - item.getTop();
			// rawOffset is the screen y minus the list-local y; adding it converts list
			// coordinates to window coordinates for the overlay.
			rawOffset = (int) event.getRawY() - y;
			stopDragging();
			dragItemView = getChildAt(dragFromPosition - getFirstVisiblePosition());

			if (dragItemView != null) {
				dragItemView.setDrawingCacheEnabled(true);

                int pos = dragFromPosition;
                // with a listener, items past the adapter's end get no floating image
                if (dragListener == null || pos < getAdapter().getCount()) {
                    if (dragListener != null) {
                        dragListener.onSuccess(getAdapter().getItem(pos));
                    }
					Bitmap bitmap = dragItemView.getDrawingCache();

					WindowManager.LayoutParams params = new WindowManager.LayoutParams();
					params.gravity = Gravity.TOP | Gravity.RIGHT;
					params.alpha = .5f;
					params.x = 0;
					// The overlay's top lands where the row's top is on screen, because
					// touchOffset is subtracted from the finger position.
					params.y = y - touchOffset + rawOffset;
					params.height = WindowManager.LayoutParams.WRAP_CONTENT;
					params.width = WindowManager.LayoutParams.WRAP_CONTENT;
					params.flags = (WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
							| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
							| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
							| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
							| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
					params.format = PixelFormat.TRANSLUCENT;
					params.windowAnimations = 0;

					Context context = getContext();
					ImageView imageView = new ImageView(context);
					imageView.setImageBitmap(bitmap);

					WindowManager mWindowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
					mWindowManager.addView(imageView, params);
					dragImageView = imageView;
                }
			}
			updateDragPosition(y);
			break;

		case MotionEvent.ACTION_MOVE:
			if (dragImageView != null) {
				int firstPos = getFirstVisiblePosition();
				int lastPos = getLastVisiblePosition();
				int topLimit = getTopLimit(); 
				int bottomLimit = getBottomLimit();
				
				// Example: touchOffset 20 and topLimit -30 give -10; a finger above y -10 pins the
				// overlay at -10 and starts scrolling up.
				if (touchOffset + topLimit > y) {
					updateDragPosition(touchOffset + topLimit);
					// The null check keeps at most one scroll task running.
					if (scrollTask == null && canScrollUp()) {
						scrollTask = new ScrollUpTimerTask(this);
						FlipboardManager.instance.sharedTimer.schedule(scrollTask, 0, 20);
					}
					break;
				} else if (touchOffset + bottomLimit < y) {
					updateDragPosition(touchOffset + bottomLimit);
					if (scrollTask == null && canScrollDown()) {
						scrollTask = new ScrollDownTimerTask(this);
						FlipboardManager.instance.sharedTimer.schedule(scrollTask, 0, 20);
					}
					break;
				} else {
					cancelScroll();
				}
				updateDragPosition(y);
			}
			break;
			
		default:
			cancelScroll();
			dragging = false;
			stopDragging();
			// Only the row under y matters here, so x is fixed at 0.
			dropPosition = pointToPosition(0, y);
            if (dropPosition == INVALID_POSITION) {
				// A point above the first row maps to the first visible position and a point below
				// the last row maps to the last; any other miss stays INVALID_POSITION and no
				// onProgress is sent.
				if (y <= Math.max(0, getChildAt(0).getTop())) {
					dropPosition = getFirstVisiblePosition();
				} else if (y >= Math.min(getHeight(), getChildAt(getLastVisiblePosition() - getFirstVisiblePosition()).getBottom())) {
					dropPosition = getLastVisiblePosition();
				}
			}
			if (dragListener != null && dragFromPosition != AdapterView.INVALID_POSITION && dropPosition != AdapterView.INVALID_POSITION) {
                dragListener.onProgress(dragFromPosition, dropPosition);
			}
			break;
		}
		return true;
	}

	final void updateDragPosition(int y) {
		if (dragImageView != null) {
			WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) dragImageView.getLayoutParams();
			layoutParams.y = y - touchOffset + rawOffset;
			WindowManager mWindowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
			mWindowManager.updateViewLayout(dragImageView, layoutParams);
		}
	}

	private void stopDragging() {
		if (dragImageView != null) {
			// onUpdate is sent only for positions inside the adapter, matching the onSuccess check
			// at drag start.
			if (dragListener != null && dragFromPosition < getAdapter().getCount()) {
                dragListener.onUpdate(getAdapter().getItem(dragFromPosition));
			}
			// The overlay is hidden, removed from the window and its bitmap released before the
			// field is cleared; the row's drawing cache is then freed.
			dragImageView.setVisibility(View.GONE);
			WindowManager mWindowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
			mWindowManager.removeView(dragImageView);
			dragImageView.setImageDrawable(null);
			dragImageView = null;
		}
		if(dragItemView != null) {
			dragItemView.destroyDrawingCache();
			dragItemView.setDrawingCacheEnabled(false);
			dragItemView = null;
		}
	}
	
	final void cancelScroll() {
		if (scrollTask != null) {
			scrollTask.cancel();
			scrollTask = null;
		}
	}

	final boolean canScrollUp() {
		// Scrolling up is possible when the first row is not at the top or is partly cut off
		// above.
		return getFirstVisiblePosition() != 0 ||  getChildAt(0).getTop() < 0;
	}

	final boolean canScrollDown() {
		// Scrolling down is possible when the last row is not visible or extends past the list's
		// bottom.
		return getLastVisiblePosition() != getCount() - 1 ||  getHeight() < getChildAt(getLastVisiblePosition() - getFirstVisiblePosition()).getBottom();
	}

	final int getTopLimit() {
		// The overlay may rise until half of it is above the list; when row 0 is visible, it may
		// not go above that row's top.
		int top = 0 - dragImageView.getHeight() / 2;
		if (getFirstVisiblePosition() == 0) {
			top = Math.max(top, getChildAt(0).getTop());
		}
		return top;		
	}

	final int getBottomLimit() {
		int bottom = getHeight() - dragImageView.getHeight() / 2;
		if (getLastVisiblePosition() == getCount() - 1) {
			// When the last row is visible, the overlay may not go below that row's top.
			bottom = Math.min(bottom, getChildAt(getLastVisiblePosition() - getFirstVisiblePosition()).getTop());
		}
		return bottom;		
	}
}
