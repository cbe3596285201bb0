package flipboard.gui.toc;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

/**
 * A header strip over a content view. Its screenshot (ScreenshotPool) holds the header and the
 * whole content under it.
 */
public final class TocHeaderView extends ViewGroup {
    private View contentView;

    public TocHeaderView(Context context, View contentView) {
        super(context);
        this.contentView = contentView;
        addView(contentView);
    }

    public final View getContentView() {
        return contentView;
    }

    /** Lays the content out at the header's width if it has no size yet. */
    public final void prepareForScreenshot() {
        if (contentView.getWidth() == 0 || contentView.getHeight() == 0) {
            int width = Math.max(1, getWidth());
            contentView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            contentView.layout(0, 0, contentView.getMeasuredWidth(), contentView.getMeasuredHeight());
        }
    }

    /** The header, then the content below it. */
    public final void drawScreenshot(Canvas canvas) {
        draw(canvas);
        canvas.save();
        canvas.translate(0, getHeight());
        contentView.draw(canvas);
        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        contentView.measure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        contentView.layout(0, 0, r - l, b - t);
    }
}
