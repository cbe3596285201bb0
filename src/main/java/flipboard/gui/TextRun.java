/*
 * One laid-out piece of a static text view: a span of the view's character buffer plus the x, y
 * position and advance used to draw it.
 */
package flipboard.gui;

import android.graphics.Canvas;

import flipboard.service.FlipboardManager;
import flipboard.util.Strings;

class TextRun {
    boolean hyphenated;
    float x;
    float y;
    float advance;
    /**
     * The start is inclusive and the end exclusive, so the drawn length is end minus start; for
     * example, 4 to 9 draws 5 characters.
     */
    int textStart;
    int textEnd;
    final FLStaticTextView view;

    TextRun(FLStaticTextView fLStaticTextView, int i, int i2, float x, float y, float advance) {
        view = fLStaticTextView;
        textStart = i;
        textEnd = i2;
        this.x = x;
        this.y = y;
        this.advance = advance;
    }

    void draw(Canvas canvas) {
        // When the manager's isEricssonDevice flag is set, the span is copied into a new String
        // before drawing instead of being drawn straight from the char array.
        if (FlipboardManager.isEricssonDevice) {
            canvas.drawText(new String(view.chars, textStart, textEnd - textStart), x, y, view.paint);
        } else {
            canvas.drawText(view.chars, textStart, textEnd - textStart, x, y, view.paint);
        }
    }

    String getText() {
        return new String(view.chars, textStart, textEnd - textStart);
    }

    @Override
    public String toString() {
        // A hyphenated run prints a "#," marker before its text.
        return Strings.format("%d-%d,%f,%f,%f,%s%s", textStart, textEnd, x, y, advance, hyphenated ? "#," : "",
                getText());
    }
}
