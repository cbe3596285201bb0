/*
 * Text run that draws its own string instead of a slice of the view's character buffer; its span
 * covers 0 to the string's length.
 */
package flipboard.gui;

import android.graphics.Canvas;

import flipboard.util.Strings;

final class StringTextRun extends TextRun {
    final String text;
    final FLStaticTextView view;

    StringTextRun(FLStaticTextView fLStaticTextView, String text, float x, float y, float advance) {
        super(fLStaticTextView, 0, text.length(), x, y, advance);
        view = fLStaticTextView;
        this.text = text;
    }

    @Override
    final void draw(Canvas canvas) {
        // Draws the whole string at the run's position, using the owning view's paint.
        canvas.drawText(this.text, x, y, view.paint);
    }

    @Override
    final String getText() {
        return this.text;
    }

    @Override
    public final String toString() {
        return Strings.format("%f,%f,%s", x, y, this.text);
    }
}
