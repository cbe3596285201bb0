/*
 * Holds a checked flag shared by setChecked, toggle and isChecked. Only a real change refreshes
 * the drawable state, which onCreateDrawableState then builds with state_checked added.
 */
package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageButton;

/**
 * An image button that stays checked or unchecked; the checked state is exposed to drawables
 * (state_checked), so a selector icon shows it.
 */
public class FLToggleImageButton extends ImageButton implements Checkable {
    private static final int[] CHECKED_STATE = {android.R.attr.state_checked};
    private boolean checked;

    public FLToggleImageButton(Context context) {
        super(context);
    }

    public FLToggleImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setChecked(boolean checked) {
        if (this.checked != checked) {
            this.checked = checked;
            // Makes the view rebuild its drawable state through onCreateDrawableState, so the
            // drawable follows the new flag.
            refreshDrawableState();
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // One slot beyond the caller's extraSpace is reserved so that mergeDrawableStates has room
        // for state_checked.
        int[] state = super.onCreateDrawableState(extraSpace + 1);
        if (checked) {
            mergeDrawableStates(state, CHECKED_STATE);
        }
        return state;
    }
}
