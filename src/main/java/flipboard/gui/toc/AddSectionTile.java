package flipboard.gui.toc;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

/** The last tile of the grid in edit mode: a "+" to add a section, with the progress of an add. */
public final class AddSectionTile extends android.view.View {
    private final PageStyle style;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int progress;

    public AddSectionTile(Context context, PageStyle style) {
        super(context);
        this.style = style;
        setWillNotDraw(false);
    }

    /** 0 or 100 hide the bar; anything between shows how far the add has got. */
    public final void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        float stroke = Math.max(2f, Math.min(w, h) / 40f);
        paint.setColor(style.accentColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        canvas.drawRect(stroke / 2, stroke / 2, w - stroke / 2, h - stroke / 2, paint);
        float arm = Math.min(w, h) / 6f;
        canvas.drawLine(w / 2f - arm, h / 2f, w / 2f + arm, h / 2f, paint);
        canvas.drawLine(w / 2f, h / 2f - arm, w / 2f, h / 2f + arm, paint);
        if (progress > 0 && progress < 100) {
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRect(0, h - 2 * stroke, w * progress / 100f, h, paint);
        }
    }
}
