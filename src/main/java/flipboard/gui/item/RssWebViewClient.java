/*
 * Handles navigation and bridge calls from RssDetailView's web view. Links that
 * ExternalLinkWebViewClient does not take open in another app or through AndroidUtil.openUrl.
 * showHTML and showImage commands open DetailActivity, and a page finish or error hides the
 * loading indicator. After any command or event the superclass leaves unhandled, the page is told
 * the bridge is ready again.
 */
package flipboard.gui.item;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import flipboard.activities.DetailActivity;
import flipboard.activities.FlipboardActivity;
import flipboard.app.AnimRes;
import flipboard.util.AndroidUtil;
import flipboard.util.DateFormatter;
import flipboard.util.ExternalLinkWebViewClient;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

final class RssWebViewClient extends ExternalLinkWebViewClient {
    final RssDetailView detailView;

    RssWebViewClient(RssDetailView detailView, Context context) {
        super(context);
        this.detailView = detailView;
    }

    @Override
    public boolean shouldOverrideUrlLoading(final WebView webViewClient, final String s) {
        // Returning true in every case keeps the web view from navigating on its own. The "/%23"
        // to "/#" step reverses the rewrite expandTemplate applies to the source URL.
        if (!super.shouldOverrideUrlLoading(webViewClient, s)) {
            // try to send the user to their preferred app
            String cleaned = s.replaceAll("/%23", "/#");
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(cleaned));
            if (AndroidUtil.canHandleIntent(context, i)) {
                detailView.getContext().startActivity(i);
            } else {
                AndroidUtil.openUrl(detailView.getContext(), cleaned);
            }
        }

        return true;
    }

    @Override
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        // Errors also hide the indicator, so it does not stay over a failed page.
        detailView.hideLoadingView();
        log.warning("error received %s - %s - %s", errorCode, description, failingUrl);
    }

    @Override
    public void onPageFinished(final WebView webView, String url) {
        detailView.hideLoadingView();
    }

    @Override
    public void onLoadResource(final WebView desktopWebView, final String s) {
        super.onLoadResource(desktopWebView, s);
    }

    @Override
    protected boolean handleCommand(String reqUrl, WebView view) throws UnsupportedEncodingException {
        // Returns true whether or not a command matched. The setReady call at the end runs for
        // every command the superclass did not handle, including unrecognised ones.
        if (!super.handleCommand(reqUrl, view)) {
            if (reqUrl.startsWith("//showHTML")) {
                // For percent-encoded img markup, the image URL is cut from just after the encoded
                // src=" marker to the next encoded quote followed by an encoded space. If that is
                // missing, the cut runs to the next encoded quote, else to the end. If the src
                // marker is absent, indexOf gives -1 and startIndex becomes -1 + 9 = 8.
                if (reqUrl.contains("%3Cimg")) {
                    int startIndex = reqUrl.indexOf("src%3D%22") + "src%3D%22".length();
                    int endIndex = reqUrl.indexOf("%22%20", startIndex);
                    if (endIndex < 0) {
                        endIndex = reqUrl.indexOf("%22", startIndex);
                    }
                    if (endIndex < 0) {
                        endIndex = reqUrl.length();
                    }
                    String imgUrl = reqUrl.substring(startIndex, endIndex);
                    detailView.getContext().startActivity(
                            new Intent(detailView.getContext(), DetailActivity.class).putExtra("detail_image_url", DateFormatter.decodeUrl(imgUrl)));
                    ((FlipboardActivity) detailView.getContext()).overridePendingTransition(AnimRes.detailEnter, AnimRes.detailExit);
                } else {
                    // Other showHTML requests pass everything after "//showHTML?url=" to
                    // DetailActivity unchanged.
                    detailView.getContext().startActivity(
                            new Intent(detailView.getContext(), DetailActivity.class).putExtra("flipmag_show_html", reqUrl.replace("//showHTML?url=", "")));
                }
            } else if (reqUrl.startsWith("//showImage")) {
                // showImage URLs are percent-decoded as UTF-8 here, which is where the declared
                // UnsupportedEncodingException can come from.
                final String imageUrl = URLDecoder.decode(reqUrl.replace("//showImage?url=", ""), "UTF-8");
                detailView.getContext().startActivity(
                        new Intent(detailView.getContext(), DetailActivity.class).putExtra("detail_image_url", imageUrl));
                ((FlipboardActivity) detailView.getContext()).overridePendingTransition(AnimRes.detailEnter, AnimRes.detailExit);
            }
            view.loadUrl("javascript:FLBridge.setReady(true);");
        }
        return true;
    }

    @Override
    protected boolean handleEvent(String s, WebView webView) throws UnsupportedEncodingException {
        // Follows the same rule as handleCommand: it always returns true and re-arms the bridge
        // after any event the superclass leaves unhandled.
        if (!super.handleEvent(s, webView)) {
            webView.loadUrl("javascript:FLBridge.setReady(true);");
        }
        return true;
    }
}
