/*
 * Draws a filled triangle that spans the view's measured bounds, with its apex at the top unless
 * the canvas is first rotated about the view's center. The owning popup layout sets the color and
 * the rotation before this view is laid out.
 */
package flipboard.gui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

final class ArrowView extends View {
    final ItemPopupWindow owner;
    Paint paint = new Paint();
    /**
     * Rotation in degrees about the view's center: 0 leaves the apex at the top, and 180 (set when
     * the bubble is above its anchor) points it down.
     */
    int rotation;

    ArrowView(ItemPopupWindow popup, Context context) {
        super(context);
        owner = popup;
    }

    public final void setColor(int color) {
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setColor(color);
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // Records whether the canvas was saved, so that restore is only called after a matching
        // save.
        boolean z = false;
        if (rotation != 0) {
            z = true;
            canvas.save();
            canvas.rotate((float) rotation, ((float) width) / 2.0f, ((float) height) / 2.0f);
        }
        Path path = new Path();
        // Base along the bottom edge, apex at the top center; for example, 20x10 gives the points
        // (0,10), (20,10) and (10,0).
        path.moveTo(0.0f, (float) height);
        path.lineTo((float) width, (float) height);
        path.lineTo((float) (width / 2), 0.0f);
        path.close();
        canvas.drawPath(path, this.paint);
        if (z) {
            canvas.restore();
        }
    }

}
