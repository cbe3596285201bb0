package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ToggleButton;

import flipboard.app.DimenIds2;
import flipboard.service.FlipboardManager;

/**
 * ToggleButton whose touch area is grown by buttonTouchPadding on every side once attached, like
 * FLButton.
 */
public class FLToggleButton extends ToggleButton {

    public FLToggleButton(Context context) {
        super(context);
    }

    public FLToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FLToggleButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (getParent() instanceof View) {
            int pad = getResources().getDimensionPixelSize(DimenIds2.buttonTouchPadding);
            // Posted, so the hit rect is taken after layout.
            FlipboardManager.instance.postToMain(new TouchDelegateRunnable(this, getParent(), this, pad));
        }
    }
}
