package flipboard.gui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import flipboard.activities.FlipboardActivity;
import flipboard.model.PromptInfo;
import flipboard.service.FlipboardManager;
import flipboard.service.UsageTracker;
import flipboard.app.AnimRes;
import flipboard.app.AppIds;
import flipboard.app.DrawableRes;
import flipboard.util.AndroidUtil;

/** Overlay that shows a pulsing indicator over an anchor view and a hint card beside it. */
public class PulseHintView extends ViewGroup {
    private View anchorView;
    boolean pulseOnLeft = true;
    /** Set by onLayout: the card sits above the pulse (it slides in from below). */
    boolean above;

    private UsageTracker listener;
    flipboard.model.PromptInfo hint;

    View pulseView;
    View cardView;
    private FLStaticTextView titleView;
    private FLStaticTextView bodyView;
    private int offsetPx;
    private final float density;

    boolean dismissed;
    long shownAtMillis;
    final FlipboardActivity activity;

    /**
     * The context must be a FlipboardActivity, or the cast throws a ClassCastException. The
     * attribute set is not passed to the superclass.
     */
    public PulseHintView(Context context, AttributeSet attrs) {
        super(context);
        activity = (FlipboardActivity) context;
        density = getResources().getDisplayMetrics().density;
        setWillNotDraw(false); // ViewGroup doesn't draw by default
    }

    /**
     * Call this only after inflation, because it uses the child views found in onFinishInflate.
     * Sizes in the hint are in dp and delays are in seconds. For example, pulseSize 40 at density
     * 2.0 gives an 80 px pulse, and showDelay 1.5 posts the show runnable after 1500 ms.
     */
    public final void show(View anchor, PromptInfo hint, UsageTracker listener) {
        this.anchorView = anchor;
        this.hint = hint;
        this.listener = listener;

        ViewGroup.LayoutParams params = pulseView.getLayoutParams();
        // Width and height share one value, so the pulse is always square.
        params.width = params.height = (int) (hint.pulseSize * density);
        offsetPx = (int) (hint.cardOffset * density);

        String title = hint.getTitle();
        if (title != null) {
            titleView.setText(title);
        }

        String body = hint.getBody();
        if (body != null) {
            bodyView.setText(body);
        }

        // Hide the pulse and the card while a show delay is pending
        if (hint.showDelay > 0) {
            // With no show delay the views keep their current visibility, but the show runnable
            // below is still posted, with a 0 ms delay.
            pulseView.setVisibility(View.INVISIBLE);
            cardView.setVisibility(View.INVISIBLE);
        }

        // Show the hint after the delay
        FlipboardManager.instance.postToMainAfter(
                (long) (int) (hint.showDelay * 1000.0F),
                new PulseHintShowRunnable(this));

        // If an auto-dismiss delay is specified, remove the hint after that time
        if (hint.autoDismissDelay > 0) {
            // The removal time counts from this call, not from when the hint appears. For example,
            // showDelay 1.5 and autoDismissDelay 3 remove the hint after 4500 ms.
            FlipboardManager.instance.postToMainAfter(
                    (long) (int) ((hint.showDelay + hint.autoDismissDelay) * 1000.0F),
                    new PulseHintRemoveRunnable(this));
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        pulseView = findViewById(AppIds.pulse_hint_pulse);
        cardView = findViewById(AppIds.pulse_hint_card);
        titleView = (FLStaticTextView) cardView.findViewById(AppIds.pulse_hint_title);
        bodyView = (FLStaticTextView) cardView.findViewById(AppIds.pulse_hint_body);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int myWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        int myHeight = View.MeasureSpec.getSize(heightMeasureSpec);

        // The view takes the full size of both specs whatever their mode, so the overlay covers
        // all the space it is given.
        setMeasuredDimension(myWidth, myHeight);
        measureChild(pulseView, widthMeasureSpec, heightMeasureSpec);

        // The pulse view is centered over the anchor view; find out on which half of the screen it lies.
        int[] anchorPos = AndroidUtil.getViewLocation(anchorView);
        int anchorWidth = anchorView.getMeasuredWidth() - anchorView.getPaddingLeft() - anchorView.getPaddingRight();
        int h = anchorPos[0] + anchorView.getPaddingLeft() + anchorWidth / 2 - pulseView.getMeasuredWidth() / 2;
        // This compares the pulse's left edge, not its center, with half the width. With myWidth
        // 1080, a pulse starting at x 500 counts as left.
        pulseOnLeft = h < myWidth / 2;

        // Pick the card background matching the side of the pulse
        int resId = pulseOnLeft ? DrawableRes.pulse_hint_card_left : DrawableRes.pulse_hint_card_right;
        cardView.setBackgroundResource(resId);

        // The full width of the view should always be used
        setMeasuredDimension(myWidth, myHeight);
        measureChild(pulseView, widthMeasureSpec, heightMeasureSpec);

        // The card gets exactly the width from its layout params
        LayoutParams cardParams = cardView.getLayoutParams();
        // The card's layout params width must be a pixel size, because it is used directly as an
        // EXACTLY spec.
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(cardParams.width, MeasureSpec.EXACTLY);
        measureChild(cardView, widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int myWidth = r - l;
        int myHeight = b - t;
        int[] anchorPos = AndroidUtil.getViewLocation(anchorView);
        int anchorWidth = anchorView.getMeasuredWidth() - anchorView.getPaddingLeft() - anchorView.getPaddingRight();
        int anchorHeight = anchorView.getMeasuredHeight() - anchorView.getPaddingTop() - anchorView.getPaddingBottom();

        // Center the pulse over the anchor
        int pulseLeft = anchorPos[0] + anchorView.getPaddingLeft() + anchorWidth / 2 - pulseView.getMeasuredWidth() / 2;
        int pulseTop = anchorPos[1] + anchorView.getPaddingTop() + anchorHeight / 2 - pulseView.getMeasuredHeight() / 2;
        pulseView.layout(pulseLeft, pulseTop, pulseLeft + pulseView.getMeasuredWidth(), pulseTop + pulseView.getMeasuredHeight());

        // Attach the card to the left/right edge, below or above the pulse
        int cardHeight = cardView.getMeasuredHeight();
        int pulseCenter = pulseView.getMeasuredHeight() / 2;
        // This is recomputed with the laid-out width, using the same rule as in onMeasure.
        pulseOnLeft = pulseLeft < myWidth / 2;
        int cardLeft = pulseOnLeft ? 0 : (myWidth - cardView.getMeasuredWidth());
        // The card goes below the pulse when the pulse top is in the upper half, and above it
        // otherwise. The offset is measured from the pulse center. For example, pulseTop 200,
        // pulse height 80 and offset 20 put the card top at 260.
        above = pulseTop >= myHeight / 2;
        int cardTop = !above ?
                (pulseTop + offsetPx + pulseCenter) :
                (pulseTop - offsetPx - cardHeight + pulseCenter);
        cardView.layout(cardLeft, cardTop, cardLeft + cardView.getMeasuredWidth(), cardTop + cardView.getMeasuredHeight());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // No processing if inactive
        if (dismissed) {
            // Once dismissed, events pass through to the views underneath.
            return false;
        }

        // Touches before the minimum delay has passed are swallowed
        if (System.currentTimeMillis() - shownAtMillis < hint.minTouchDelay * 1000) {
            return true;
        }

        // Touch up dismisses and clicks the anchor if it was on the pulse
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // The flag is set before the animation starts, so later events fall through to the
            // first check.
            dismissed = true;
            startDismissAnimation();
            if (isTouchInside(pulseView, event)) {
                anchorView.performClick();
            }
            return true;
        }

        // Any touch dismisses while the card is not shown yet
        if (cardView.getVisibility() == View.INVISIBLE) {
            // This removes the view at once, without the pop animation.
            dismiss();
            return true;
        }

        // Modal hints swallow touches without dismissing
        if (hint.modal) {
            return true;
        }

        // A touch outside the pulse dismisses; it is consumed only if it is on the card
        if (!isTouchInside(pulseView, event)) {
            startDismissAnimation();
            // Touches outside both the pulse and the card are not consumed, so they reach the
            // views below while the hint fades.
            return isTouchInside(cardView, event);
        }

        // Touches on the pulse are consumed
        return true;
    }

    final void startDismissAnimation() {
        // If the pulse is visible, play the pop animation before removing the view
        dismissed = true;
        if (pulseView != null && pulseView.getVisibility() == View.VISIBLE) {
            pulseView.setBackgroundResource(DrawableRes.pulse_hint_pop);
            // pulseAlpha is a fraction of full opacity. For example, 0.5 gives an alpha of 127.
            pulseView.getBackground().setAlpha((int) (255 * hint.pulseAlpha));
            Animation popAnimation = AnimationUtils.loadAnimation(activity, AnimRes.pulse_hint_pop);
            pulseView.startAnimation(popAnimation);
            // The posted runnable runs once the pop animation's duration has passed.
            FlipboardManager.instance.postToMainAfter(popAnimation.getDuration(), new PulseHintStartRunnable(this));
        } else {
            dismiss();
        }
    }

    final void dismiss() {
        FlipboardManager.assertUiThread();
        ViewGroup parent = (ViewGroup) getParent();
        // After the first removal the parent is null, so repeated calls neither remove the view
        // again nor notify the listener twice.
        if (parent != null) {
            clearAnimation();
            parent.removeView(PulseHintView.this);

            // Notify the listener whether the card was shown
            listener.onHintDismissed(hint, cardView != null && cardView.getVisibility() == View.VISIBLE);
        }
    }

    /**
     * The comparisons are strict, so a touch exactly on an edge counts as outside. The event
     * coordinates are in this view's space, which is the same space as its children's bounds.
     */
    private static boolean isTouchInside(View view, MotionEvent event) {
        return event.getX() > view.getLeft() && event.getX() < view.getRight() &&
                event.getY() > view.getTop() && event.getY() < view.getBottom();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
