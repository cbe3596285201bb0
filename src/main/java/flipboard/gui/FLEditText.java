/*
 * An EditText that acts as a TextTarget. Its typeface is picked from
 * FlipboardManager.typefaceByName by the same rules as FLButton, but is set only at construction.
 * It also exposes its current text color and a setter that sizes text in any TypedValue unit.
 */
package flipboard.gui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.EditText;

import flipboard.app.StyleableIds;
import flipboard.service.FlipboardManager;
import flipboard.util.AndroidUtil;

public class FLEditText  extends EditText implements TextTarget {
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public FLEditText(Context context) {
		// This constructor reads no style attributes, so no named typeface is set.
		super(context, null);
		AndroidUtil.configurePaint(getPaint());
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public FLEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyTextStyle(context, attrs);
		AndroidUtil.configurePaint(getPaint());
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public FLEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyTextStyle(context, attrs);
		AndroidUtil.configurePaint(getPaint());
	}

	private void applyTextStyle(Context context, AttributeSet attrs) {
		TypedArray array = context.obtainStyledAttributes(attrs, StyleableIds.singleAttr);
		String indexName = array.getString(0);
		array.recycle();
		
		if (null == indexName) {
			// Style wasn't defined as an XML attribute -- let's see if it was defined as an android attribute
			String style = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "textStyle");
			if (null != style) {
				if (style.equals("0x1")) {
					// 0x3 (bold plus italic) also maps to bold; italic alone becomes normal.
					indexName = "bold";
				} else if (style.equals("0x3")) {
					indexName = "bold";
				} else {
					indexName = "normal";
				}
			} else {
				indexName = "normal";
			}
		}
		
		setTypeface((Typeface) FlipboardManager.typefaceByName.get(indexName));
	}

	@Override
	public final int getTextColor() {
		return getCurrentTextColor();
	}
	
	@Override
	public final void setTextSizeInUnit(int unit, int value) {
		// Example: COMPLEX_UNIT_DIP with value 16 at density 2.0 gives 32 px; setting the size in
		// PX avoids scaling it a second time.
		float px = TypedValue.applyDimension(unit, value, getContext().getResources().getDisplayMetrics());
		setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
	}
}
