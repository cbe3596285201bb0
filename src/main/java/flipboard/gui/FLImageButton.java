/*
 * An ImageButton that, once attached under a View parent, posts an ImageButtonTouchExpander to the
 * main thread with itself, its parent and the buttonTouchPadding pixel size.
 */
package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageButton;

import flipboard.app.DimenIds2;
import flipboard.service.FlipboardManager;

public class FLImageButton extends ImageButton {

	public FLImageButton(Context context) {
		super(context);
	}
	
	public FLImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public FLImageButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		ViewParent parent = getParent();
		// A root view's parent is not a View, so no expander is posted then.
		if (View.class.isInstance(parent)) {
	        int pad = getResources().getDimensionPixelSize(DimenIds2.buttonTouchPadding);
			FlipboardManager.instance.postToMain(new ImageButtonTouchExpander(this, parent, this, pad));
		}
    }
}
