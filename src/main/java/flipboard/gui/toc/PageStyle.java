/*
 * Holds the spacing, padding, colors and typefaces that a TOC page reads once and passes to the
 * tiles it creates.
 */
package flipboard.gui.toc;

import android.graphics.Typeface;

public final class PageStyle
{

    int accentColor;
    int dividerColor;
    int innerPadding;
    int outerPadding;
    int spacing;
    Typeface subtitleTypeface;
    Typeface titleTypeface;

    protected PageStyle()
    {
    }
}
