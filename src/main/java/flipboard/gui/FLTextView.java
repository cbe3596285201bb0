/*
 * Sets a typeface from a name-to-typeface table when each constructor runs, then lets AndroidUtil
 * adjust the paint. The TextTarget methods report the current text color and set the text size
 * from a unit and a value.
 */
package flipboard.gui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import flipboard.app.StyleableIds;
import flipboard.service.FlipboardManager;
import flipboard.util.AndroidUtil;

/**
 * TextView in the app's fonts. The typeface is looked up by name in
 * FlipboardManager.typefaceByName, with the same naming rule as FLButton.
 */
public class FLTextView extends TextView implements TextTarget {

    public FLTextView(Context context) {
        super(context, null);
        applyTextStyle(context, null);
        AndroidUtil.configurePaint(getPaint());
    }

    public FLTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTextStyle(context, attrs);
        AndroidUtil.configurePaint(getPaint());
    }

    public FLTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyTextStyle(context, attrs);
        AndroidUtil.configurePaint(getPaint());
    }

    /**
     * The XML typeface name first, then android:textStyle, with 0x1 and 0x3 giving bold and
     * anything else normal.
     */
    private void applyTextStyle(Context context, AttributeSet attrs) {
        TypedArray array = context.obtainStyledAttributes(attrs, StyleableIds.singleAttr);
        String indexName = array.getString(0);
        array.recycle();
        if (indexName == null) {
            // The one-argument constructor passes null attrs, so the name becomes normal there.
            // The value is compared as a raw string, so italic alone (0x2) also gets normal.
            String style = attrs != null ? attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "textStyle") : null;
            if ("0x1".equals(style) || "0x3".equals(style)) {
                indexName = "bold";
            } else {
                indexName = "normal";
            }
        }
        Typeface typeface = (Typeface) FlipboardManager.typefaceByName.get(indexName);
        // A name missing from the table leaves the TextView's default typeface in place.
        if (typeface != null) {
            setTypeface(typeface);
        }
    }

    @Override
    public final int getTextColor() {
        return getCurrentTextColor();
    }

    @Override
    public final void setTextSizeInUnit(int unit, int value) {
        // For example, unit DIP with value 14 at density 2.0 gives 28 px. It is set as pixels so
        // that TextView does not scale it again.
        float px = TypedValue.applyDimension(unit, value, getContext().getResources().getDisplayMetrics());
        setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
    }
}
