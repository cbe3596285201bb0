/*
 * A ProgressBar that also serves as a ViewStateListener; it ignores state changes and, in place of
 * a URL, reports whether it is indeterminate.
 */
package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import flipboard.util.Strings;

public class FLBusyView extends ProgressBar implements ViewStateListener {
	public FLBusyView(Context context) {
		super(context);
	}

	public FLBusyView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * ViewStateListener methods.
	 **/

	@Override
	public final void onStateChanged(boolean visible, int state) {
	}

	@Override
	public final String getUrl() {
		String url = Strings.format("Indeterminate : %s", isIndeterminate());
		return url;
	}
}
