package flipboard.gui.flip;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import flipboard.util.Log;
import flipboard.util.Strings;

// Container for the content view of a single page. Invalidations of the
// content are reported to the parent flip view, and drawing and input
// can be switched off without using the view visibility mechanism.
public final class FlippingContainer extends ViewGroup {
	public static Log flashLog = Log.getLog("flashing");	
	
	public int pageIndex;
	private boolean visible = true;
	public boolean smallDirty = true;
	public boolean largeDirty = true;
	boolean drawnThisFrame;
	final View content;
	final float density;
	long lastSmallDrawTime, lastLargeDrawTime;
	
	public FlippingContainer(View content, int pageIndex) {
		super(content.getContext());
		this.content = content;		
		addView(content);
		this.pageIndex = pageIndex;
		setWillNotDraw(false);
		density = getResources().getDisplayMetrics().density;
	}

	@Override
	public final boolean isOpaque() {
		return visible;
	}
	
	// Drawing is skipped while the container is not visible.
	@Override
	public final void draw(Canvas canvas) {
		System.currentTimeMillis();
		// Records whether this pass actually drew the content.
		drawnThisFrame = visible;
		if (visible) {
			super.draw(canvas);
		}
		System.currentTimeMillis();
	}
	
	// When changes are made, the parent container is notified
	// so it can be invalidated as a single unit
	@Override
	public final ViewParent invalidateChildInParent(int[] location, Rect d) {
		// Only the clean-to-dirty change notifies the parent and the FlipPage. Repeated
		// invalidations before the page is redrawn cost one call.
		boolean smallChanged = !smallDirty;
		final long curTime = System.currentTimeMillis();
		smallDirty = true;
		lastSmallDrawTime = curTime;
		
		// Changed area in dp
		float changeSize = d.width() / density
				* d.height() / density;
		boolean largeChanged = changeSize > 1000;
		if (largeChanged) {
			lastLargeDrawTime = curTime;
			largeDirty = true;
		}			
		
		// The parent must be an FlipContainer, or the cast throws.
		FlipContainer pageContainer = (FlipContainer)getParent();
		ViewParent invalidated = super.invalidateChildInParent(location, d);
		if (smallChanged) {
			pageContainer.scheduleTexturePass();
			FlipPage pageObject = pageContainer.renderer.getPage(pageIndex);
			if (pageObject != null)
				pageObject.dirty = true;
		}
		return invalidated;
	}	
	
	public final void markDirty() {
		// Marks both levels dirty, but notifies the parent only when the large level was clean
		// before.
		boolean largeChanged = !largeDirty;
		final long curTime = System.currentTimeMillis();
		lastSmallDrawTime = lastLargeDrawTime = curTime;
		smallDirty = true;
		largeDirty = true;
		if (largeChanged) {
			((FlipContainer)getParent()).scheduleTexturePass();
		}
	}

	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Children are measured with the same specs
		for (int i = 0; i < getChildCount(); i++)
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected final void onLayout(boolean changed, int l, int t, int r, int b) {
		// Children fill the whole container
		int w = r - l, h = b - t;
		for (int i = 0; i < getChildCount(); i++)
			getChildAt(i).layout(0, 0, w, h);
	}

	public final void setVisible(boolean value) {
		// Throws unless it is called on the main looper's thread.
		if (Thread.currentThread() != Looper.getMainLooper().getThread())
			throw new RuntimeException("Wrong thread, setVisible must be called on the UI thread");
		if (visible != value) {
			Log log = flashLog;
			Object[] logArgs = {pageIndex, visible, value};
			visible = value;
			invalidate();
		}
	}
	
	public final boolean isVisible() {
		return visible;
	}

	@Override
	public final boolean dispatchTouchEvent(MotionEvent event) {
		// While hidden, events reach neither this container nor its children, and they are
		// reported as unhandled.
		return visible ? super.dispatchTouchEvent(event) : false;
	}
	
	@Override
	public final boolean onHoverEvent(MotionEvent event) {
		return visible ? super.onHoverEvent(event) : false;
	}
	
	@Override
	protected final boolean dispatchHoverEvent(MotionEvent event) {
		return visible ? super.dispatchHoverEvent(event) : false;
	}
	
	@Override
	public final String toString() {
		long curTime = System.currentTimeMillis();
		// The second value of each pair is true when that level has been dirty for more than 100
		// ms.
		return Strings.format("FlippingContainer[%d: small=%s/%s, large=%s/%s]", pageIndex, smallDirty, smallDirty && curTime - lastSmallDrawTime > 100, largeDirty, largeDirty && curTime - lastLargeDrawTime > 100);
	}
	
	public final View getContent() {
		return content;
	}
}
