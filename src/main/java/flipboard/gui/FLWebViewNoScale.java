package flipboard.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;

/**
 * An FLWebView shown at a fixed 100% scale: no zoom and no fit-to-width overview, for pages laid
 * out for the phone (login forms).
 */
public class FLWebViewNoScale extends FLWebView {

    public FLWebViewNoScale(Context context) {
        super(context, false, true);
        fixScale();
    }

    public FLWebViewNoScale(Context context, AttributeSet attrs) {
        super(context, attrs);
        fixScale();
    }

    private void fixScale() {
        WebSettings settings = getSettings();
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setUseWideViewPort(false);
        settings.setLoadWithOverviewMode(false);
        setInitialScale(100);
    }
}
