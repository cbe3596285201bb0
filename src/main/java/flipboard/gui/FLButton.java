/*
 * A Button whose typeface comes from FlipboardManager.typefaceByName by name. The name is taken
 * from a custom styleable attribute, otherwise from android:textStyle, and defaults to "normal".
 * It is stored so onAttachedToWindow can apply it again; when the parent is a View, attaching also
 * posts a ButtonTouchExpander that widens the touch area by buttonTouchPadding.
 */
package flipboard.gui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import flipboard.app.DimenIds2;
import flipboard.app.StyleableIds;
import flipboard.service.FlipboardManager;
import flipboard.util.AndroidUtil;

public class FLButton extends Button {
	private String typefaceName = "normal";

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public FLButton(Context context) {
		// This constructor skips applyTextStyle, so typefaceName stays "normal" and that typeface
		// is set only on attach.
		super(context, null);
		AndroidUtil.configurePaint(getPaint());
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public FLButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyTextStyle(context, attrs);
		AndroidUtil.configurePaint(getPaint());
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public FLButton(Context context, AttributeSet attrs, int defStyle) {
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
			
			// According to Android docs:
			// normal = 0x0
			// bold   = 0x1
			// italic = 0x2
			
			if (null != style) {
				if (style.equals("0x1")) {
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
		
		typefaceName = indexName;
		setTypeface((Typeface) FlipboardManager.typefaceByName.get(indexName));
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		
		// This reapplies the typeface chosen at construction on every attach.
		setTypeface((Typeface) FlipboardManager.typefaceByName.get(typefaceName));
		
		// A root view's parent is not a View, and in that case no touch expansion is posted.
		if (View.class.isInstance(getParent())) {
	        // The dimension is converted to whole pixels before it is handed to the expander.
	        int pad = getResources().getDimensionPixelSize(DimenIds2.buttonTouchPadding);
			FlipboardManager.instance.postToMain(new ButtonTouchExpander(this, this, pad));
		}
	}
}
