package flipboard.gui;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import flipboard.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's content drawer: a sliding drawer whose first child is the drawer's page and whose
 * second child is the handle at the page's edge. The page slides in from the left (or, for a
 * vertical drawer, from the top) when the handle is dragged or open() is called. Any further
 * children sit under the handle. Listeners hear the slide's progress (ProgressListener, 0 closed
 * to 1 open), the end of an opening (ActionListener) and the end of a closing
 * (DismissActionListener).
 */
public class ContentDrawer extends ViewGroup {
    public static final Log log = Log.getLog("contentdrawer");

    /** Message that advances the animation (DrawerHandler). */
    static final int MSG_ANIMATE = 1000;
    private static final int FRAME_MS = 16;
    /** Animation speed in pixels per second. */
    private static final float SPEED = 2500;

    /** The drawer slides along the y axis instead of the x axis. */
    boolean vertical;
    /** The view the reader drags. */
    View handle;
    private View content;

    private final DrawerHandler handler = new DrawerHandler(this);
    private final List<ProgressListener> progressListeners = new ArrayList<ProgressListener>();
    private final List<ActionListener> openListeners = new ArrayList<ActionListener>();
    private final List<DismissActionListener> closeListeners = new ArrayList<DismissActionListener>();
    private final int touchSlop;

    /** The handle's left (top when vertical) edge. */
    private int position;
    private boolean expanded;
    private boolean animating;
    private boolean opening;
    private float animPosition;
    private long lastFrameTime;
    private boolean tracking;
    private boolean dragging;
    private float touchStart;
    private int positionAtTouch;

    public ContentDrawer(Context context) {
        this(context, null);
    }

    public ContentDrawer(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public final void addListener(ProgressListener listener) {
        progressListeners.add(listener);
    }

    public final void addListener(ActionListener listener) {
        openListeners.add(listener);
    }

    public final void addListener(DismissActionListener listener) {
        closeListeners.add(listener);
    }

    /** Slides the drawer open. */
    public final void open() {
        opening = true;
        post(new DrawerAnimateRunnable(this));
    }

    /** Slides the drawer closed. */
    public final void close() {
        opening = false;
        post(new DrawerAnimateRunnable(this));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        content = getChildAt(0);
        handle = getChildCount() > 1 ? getChildAt(1) : null;
    }

    /** How far the handle travels between closed and open. */
    private int travel() {
        int size = vertical ? getHeight() : getWidth();
        int handleSize = handle == null ? 0 : (vertical ? handle.getMeasuredHeight() : handle.getMeasuredWidth());
        return Math.max(0, size - handleSize);
    }

    /** Starts animating from the handle position pos towards open or closed. */
    final void animateFrom(int pos) {
        animPosition = pos;
        animating = true;
        lastFrameTime = SystemClock.uptimeMillis();
        handler.removeMessages(MSG_ANIMATE);
        handler.sendMessageAtTime(handler.obtainMessage(MSG_ANIMATE), lastFrameTime + FRAME_MS);
    }

    /** One frame of the animation. */
    final void stepAnimation() {
        if (!animating) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        float step = SPEED * (now - lastFrameTime) / 1000f;
        lastFrameTime = now;
        int target = opening ? travel() : 0;
        animPosition = opening ? Math.min(target, animPosition + step) : Math.max(target, animPosition - step);
        moveTo((int) animPosition);
        if ((int) animPosition == target) {
            animating = false;
            setExpanded(opening);
        } else {
            handler.sendMessageAtTime(handler.obtainMessage(MSG_ANIMATE), now + FRAME_MS);
        }
    }

    private void setExpanded(boolean open) {
        expanded = open;
        if (open) {
            for (ActionListener listener : new ArrayList<ActionListener>(openListeners)) {
                listener.onTriggered();
            }
        } else {
            for (DismissActionListener listener : new ArrayList<DismissActionListener>(closeListeners)) {
                listener.onClosed();
            }
        }
    }

    private void moveTo(int pos) {
        int travel = travel();
        position = Math.max(0, Math.min(travel, pos));
        requestLayout();
        invalidate();
        float progress = travel == 0 ? 0 : position / (float) travel;
        for (ProgressListener listener : new ArrayList<ProgressListener>(progressListeners)) {
            listener.onProgress(progress);
        }
    }

    private boolean isOnHandle(MotionEvent event) {
        return handle != null && event.getX() >= handle.getLeft() && event.getX() < handle.getRight()
                && event.getY() >= handle.getTop() && event.getY() < handle.getBottom();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            tracking = !animating && isOnHandle(event);
            dragging = false;
            touchStart = vertical ? event.getY() : event.getX();
            positionAtTouch = position;
            return false;
        case MotionEvent.ACTION_MOVE:
            // A tap on the handle stays a click; only a drag beyond the slop moves the drawer.
            if (tracking && Math.abs((vertical ? event.getY() : event.getX()) - touchStart) > touchSlop) {
                dragging = true;
            }
            return dragging;
        default:
            tracking = false;
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!tracking) {
            return false;
        }
        float coordinate = vertical ? event.getY() : event.getX();
        switch (event.getAction()) {
        case MotionEvent.ACTION_MOVE:
            if (Math.abs(coordinate - touchStart) > touchSlop) {
                dragging = true;
            }
            if (dragging) {
                moveTo(positionAtTouch + (int) (coordinate - touchStart));
            }
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            tracking = false;
            if (dragging) {
                dragging = false;
                opening = position > travel() / 2;
                animateFrom(position);
            }
            return true;
        default:
            return true;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == content) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
        }
        if (content != null) {
            int handleWidth = handle != null && !vertical ? handle.getMeasuredWidth() : 0;
            int handleHeight = handle != null && vertical ? handle.getMeasuredHeight() : 0;
            content.measure(MeasureSpec.makeMeasureSpec(width - handleWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height - handleHeight, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (!animating && !dragging) {
            // Keeps the drawer where it rests when the size changes.
            position = expanded ? travel() : 0;
        }
        int x = vertical ? 0 : position;
        int y = vertical ? position : 0;
        if (content != null) {
            if (vertical) {
                content.layout(0, y - content.getMeasuredHeight(), content.getMeasuredWidth(), y);
            } else {
                content.layout(x - content.getMeasuredWidth(), 0, x, content.getMeasuredHeight());
            }
        }
        // The handle, then the other children, stack along the drawer's edge.
        int offset = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == content || child.getVisibility() == GONE) {
                continue;
            }
            if (vertical) {
                child.layout(offset, y, offset + child.getMeasuredWidth(), y + child.getMeasuredHeight());
                offset += child.getMeasuredWidth();
            } else {
                child.layout(x, offset, x + child.getMeasuredWidth(), offset + child.getMeasuredHeight());
                offset += child.getMeasuredHeight();
            }
        }
    }
}
