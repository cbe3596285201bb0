/*
 * Web view client for the video screen that keeps every navigation in the same WebView. When a
 * page finishes, it removes dialog 10 and attaches the WebView to the container.
 */
package flipboard.activities;

import android.graphics.Bitmap;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class VideoWebViewClient extends WebViewClient {
    final VideoActivity activity;

    VideoWebViewClient(VideoActivity videoActivity) {
        activity = videoActivity;
    }

    @Override
    public final void onLoadResource(WebView webView, String url) {
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, String url) {
        // Loading the URL here and returning true keeps links from being handed to another app.
        webView.loadUrl(url);
        return true;
    }

    @Override
    public final boolean shouldOverrideKeyEvent(WebView webView, KeyEvent keyEvent) {
        // Returning true keeps every key event from the WebView.
        return true;
    }

    @Override
    public final void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
    }

    @Override
    public final void onPageStarted(WebView webView, String url, Bitmap favicon) {
    }

    @Override
    public final void onPageFinished(WebView webView, String url) {
        activity.removeDialog(10);
        // The parent check stops a later page from adding the same view again, which addView would
        // reject.
        if (activity.webView != null && activity.webView.getParent() == null) {
            activity.container.addView(activity.webView);
        }
    }
}
