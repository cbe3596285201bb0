/*
 * Web view client for a flipmag detail view that turns page navigation and custom command URLs
 * into native actions. When a page finishes loading it asks the page's FLBridgeAndroid bridge to
 * report content height and width. The base class hands audio and flipmag command URLs to
 * handleAudioUrl and handleFlipmagUrl, which read and change state held on detailView: the audio
 * player and its listener, the ad manager, social bar styles and pending link requests. Audio
 * commands register an AudioPlaybackListener2, and ad scripts that expect a callback register an
 * AdCallbackListener.
 */
package flipboard.gui.item;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.FloatMath;
import android.webkit.WebView;

import flipboard.activities.DetailActivity;
import flipboard.activities.FlipboardActivity;
import flipboard.activities.VideoActivity;
import flipboard.app.AnimRes;
import flipboard.app.StringIds;
import flipboard.gui.MessageToast;
import flipboard.io.UsageEvent;
import flipboard.json.LayoutParser;
import flipboard.service.FlipboardManager;
import flipboard.util.AndroidUtil;
import flipboard.util.ExternalLinkWebViewClient;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

final class FlipmagDetailClient extends ExternalLinkWebViewClient {
    /**
     * Every handler below works through this view; the client keeps no state of its own.
     */
    final FlipmagDetailView detailView;

    public FlipmagDetailClient(FlipmagDetailView view, Context context) {
        super(context);
        this.detailView = view;
    }

    @Override
    public final void onPageStarted(WebView view, String url, Bitmap bitmap) {
        super.onPageStarted(view, url, bitmap);
    }

    @Override
    public final void onPageFinished(WebView view, String url) {
        // The typeof guards stop these scripts from throwing on pages that do not define the
        // bridge or its setter.
        detailView.flipmagWebView.loadUrl("javascript:if(typeof FLBridgeAndroid !== \"undefined\"){if(FLBridgeAndroid.setContentHeight){FLBridgeAndroid.setContentHeight(document.body.scrollHeight)}}");
        detailView.flipmagWebView.loadUrl("javascript:if(typeof FLBridgeAndroid !== \"undefined\"){if(FLBridgeAndroid.setContentWidth){FLBridgeAndroid.setContentWidth(document.body.scrollWidth)}}");
        if (detailView.flipmagToFlipmagLinks) {
            detailView.parseHtml();
        }
    }

    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        // Hides the loading view so it does not stay up after a failed load.
        detailView.hideLoadingView();
    }

    @Override
    public final void openUrl(String urlString, WebView view) {
        // With flipster enabled and flipmag links on, a URL that has an entry in pendingRequests
        // opens the mapped internal link; any other URL goes to the general URL opener.
        if (FlipboardManager.instance.flipsterEnabled && detailView.flipmagToFlipmagLinks && detailView.pendingRequests.containsKey(urlString)) {
            AndroidUtil.openInternalUrl(detailView.getContext(), (String) detailView.pendingRequests.get(urlString));
        } else {
            AndroidUtil.openUrl(detailView.getContext(), urlString);
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        // A URL carrying "flipCart=1" bumps the push count before the base class sees it, whether
        // or not the base class then consumes it.
        if (url != null && url.contains("flipCart=1")) {
            FlipboardManager.instance.incrementPushCount();
        }
        boolean consumed = super.shouldOverrideUrlLoading(view, url);
        if (!consumed && !detailView.externalLinksDisabled) {
            openUrl(url, view);
        }
        // Always reporting true keeps the WebView from navigating on its own; unconsumed URLs go
        // to openUrl, or are dropped while external links are disabled.
        return true;
    }

    @Override
    protected final boolean handleAudioUrl(String url, WebView view) throws UnsupportedEncodingException {
        // Handles only "//audio" URLs the base class left alone, and returns true on every path.
        if (!super.handleAudioUrl(url, view) && url.startsWith("//audio")) {
            Uri uri = Uri.parse("flipboard:" + url);

            // Adding 9 skips "audioURL="; the manual scan below, used only when the parsed query
            // gives no audioURL, takes the raw text up to the next "&" or the end.
            int audioInd = url.indexOf("audioURL=") + 9;

            String uriString = uri.getQueryParameter("audioURL");

            if (null == uriString) {
                if (url.contains("audioURL=") && audioInd >= 0) {

                    int ampInd = url.indexOf("&", audioInd);

                    if (ampInd >= 0) {
                        uriString = url.substring(audioInd, ampInd);
                    } else {
                        uriString = url.substring(audioInd);
                    }

                } else {
                    uriString = null;
                }
            }

            String action = uri.getQueryParameter("action");
            // URLs that begin with "//audio?title=" get no manual action scan; otherwise 7 skips
            // "action=" and the value runs to the next "&" or the end.
            if (null == action && !url.startsWith("//audio?title=")) {
                int actionInd = url.indexOf("action=");
                if (actionInd >= 0) {
                    actionInd += 7;
                    int ampInd = url.indexOf("&", actionInd);
                    if (ampInd >= 0) {
                        action = url.substring(actionInd, ampInd);
                    } else {
                        action = url.substring(actionInd);
                    }
                }
            }

            // With neither a source nor an action there is nothing to do, so the user is told the
            // audio link is missing.
            if (null == uriString && null == action) {
                MessageToast.showMessage((FlipboardActivity) detailView.getContext(), detailView.getResources().getString(StringIds.audioLinkMissing));
                return true;
            }

            // With no in-app player the URL is handed to any app that views audio, and the page is
            // told at once that playback finished.
            if (detailView.audioPlayer == null) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                intent.setDataAndType(Uri.parse(uriString), "audio/*");
                detailView.getContext().startActivity(intent);
                detailView.flipmagWebView.loadUrl("javascript:FLAudioPlaybackDidFinish()");
                UsageEvent.logEvent("audio play", "sourceURL", uriString);
            } else {
                // The listener is created only once per view, so later audio URLs reuse the one
                // tagged with the first URL.
                if (detailView.audioListener == null) {
                    detailView.audioListener = new AudioPlaybackListener2(this, uriString);
                    detailView.audioPlayer.addObserver(detailView.audioListener);
                }
                // No action means play: an item with media items plays through its section,
                // otherwise the raw stream plays with the query's title and artist. "pause"
                // pauses, an empty action only sets the source, and any other action does nothing.
                if (null == action) {
                    if (detailView.item != null && detailView.item.mediaItems != null && detailView.item.mediaItems.size() > 0) {
                        detailView.audioPlayer.playItem(detailView.item, detailView.serviceHub.getUser().findSection(detailView.item.sectionId), "playFromFlipmag");
                    } else {
                        detailView.audioPlayer.playStream(uriString,
                                uri.getQueryParameter("title"),
                                uri.getQueryParameter("artist"),
                                "playFromFlipmag");
                    }
                    UsageEvent.logEvent("audio play", "sourceURL", uriString);
                } else if (action.equals("pause")) {
                    detailView.audioPlayer.pauseWithReason("pauseFromFlipmag");
                } else if (action.equals("")) {
                    detailView.audioPlayer.setSource(uriString, "playFromFlipmag");
                }
            }
        }
        return true;
    }

    @Override
    public final void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
    }

    @Override
    protected final boolean handleFlipmagUrl(String url, WebView view) throws UnsupportedEncodingException {
        // Before any command is handled, the view height is set from the web content height scaled
        // and rounded up; 333 at scale 1.5 gives 499.5, so 500.
        if (!super.handleFlipmagUrl(url, view)) {
            float scale = detailView.scale;
            detailView.setContentHeight((int) FloatMath.ceil((((float) detailView.flipmagWebView.getContentHeight()) * scale)));

            // When pagination finishes, a horizontal view is marked loaded and asks for the page
            // width, while a vertical view runs its pagination-finished step.
            if (url.equals("pagination-did-finish")) {
                detailView.hideLoadingView();
                if (detailView.horizontal) {
                    detailView.markContentLoaded();
                    detailView.flipmagWebView.loadUrl("javascript:FLBridgeAndroid.setContentWidth(document.body.scrollWidth)");
                } else {
                    detailView.onPaginationFinished();
                }
                if (detailView.flipmagToFlipmagLinks) {
                    detailView.parseHtml();
                }
            } else if (url.startsWith("//log?msg=")) {
                // 10 is the length of "//log?msg=".
                String message = url.substring(10);
                // decoded only; the message is not used further
                URLDecoder.decode(message, "UTF-8");
            } else if (url.startsWith("//play-video")) {
                String videoUrl = url.substring(12);
                String encoding = videoUrl.endsWith(".mp4") || videoUrl.contains("html5") ? "h264" : "video";
                Intent mpIntent = new Intent(detailView.getContext(), VideoActivity.class);
                mpIntent.putExtra("uri", Uri.parse("flvideo://" + encoding + videoUrl));
                detailView.getContext().startActivity(mpIntent);
            } else if (url.startsWith("//showHTML")) {
                // The image branch below URL-decodes its target, but this one passes the remaining
                // text on as it is.
                String htmlUrl = url.replace("//showHTML?url=", "");
                Intent intent = new Intent(detailView.getContext(), DetailActivity.class);
                intent.putExtra("flipmag_show_html", htmlUrl);
                detailView.getContext().startActivity(intent);
            } else if (url.startsWith("//showImage")) {
                // After decoding, the transition override casts the context to FlipboardActivity.
                String imageUrl = url.replace("//showImage?url=", "");
                imageUrl = URLDecoder.decode(imageUrl, "UTF-8");
                Intent intent = new Intent(detailView.getContext(), DetailActivity.class);
                intent.putExtra("detail_image_url", imageUrl);
                detailView.getContext().startActivity(intent);
                ((FlipboardActivity) detailView.getContext()).overridePendingTransition(AnimRes.enterAnim, AnimRes.exitAnim);
            } else if (url.startsWith("//update-pagecount?pageCount=")) {
                try {
                    // 29 is the length of "//update-pagecount?pageCount="; a non-numeric count is
                    // logged and skips the size requests that follow.
                    int pages = Integer.parseInt(url.substring(29));
                    detailView.flipmagWebView.loadUrl("javascript:FLBridgeAndroid.setContentHeight(document.body.scrollHeight)");
                    detailView.flipmagWebView.loadUrl("javascript:FLBridgeAndroid.setContentWidth(document.body.scrollWidth)");
                } catch (NumberFormatException e) {
                    log.error(e);
                }
            } else if (url.startsWith("//update-pageindex?pageIndex=")) {
                try {
                    // 29 is the length of "//update-pageindex?pageIndex=".
                    int index = Integer.parseInt(url.substring(29));
                } catch (NumberFormatException e2) {
                    log.error(e2);
                }
            } else if (url.startsWith("//update-snapshot?pageIndex=")) {
                try {
                    // 28 is the length of "//update-snapshot?pageIndex="; the parsed index picks
                    // which page snapshot is refreshed.
                    int pageIndex = Integer.parseInt(url.substring(28));
                    detailView.updateSnapshot(pageIndex);
                } catch (NumberFormatException e2) {
                    log.error(e2);
                }
            } else if (url.startsWith("//update-stats?stats=")) {
                try {
                    // 21 is the length of "//update-stats?stats="; the decoded text is parsed and
                    // stored as the "magStats" usage property.
                    LayoutParser layoutParser = new LayoutParser(URLDecoder.decode(url.substring(21), "UTF-8"));
                    detailView.usageLogger.properties.set("magStats", layoutParser.parse());
                } catch (IOException e) {
                    log.error(e);
                }
            } else if (url.startsWith("//set-socialbar-styles?barstyles=")) {
                try {
                    // 33 is the length of "//set-socialbar-styles?barstyles="; each key is parsed
                    // as an integer and each value stored as text, so {"1":"dark"} stores "dark"
                    // under 1.
                    JSONObject style = new JSONObject(URLDecoder.decode(url.substring(33), "UTF-8"));
                    Iterator<String> keys = style.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        detailView.socialBarStyles.put(Integer.parseInt(key), style.get(key).toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (url.startsWith("//request-jsonp?url=")) {
                // 20 is the length of "//request-jsonp?url=".
                String jsonpUrl = URLDecoder.decode(url.substring(20), "UTF-8");
                if (detailView.adManager != null) {
                    detailView.adManager.downloadAdsMetadata(jsonpUrl);
                }
            } else if (url.startsWith("//execute-admanager-script?method=")) {
                // Script calls are ignored until an ad manager exists and reports ready. With a
                // callback, the context becomes the listener's namespace and the method its
                // expected full name.
                if (detailView.adManager != null && detailView.adManager.isReady()) {
                    Uri uri = Uri.parse("flipmag:" + url);
                    String method = uri.getQueryParameter("method");
                    String context = uri.getQueryParameter("context");
                    String args = uri.getQueryParameter("args");
                    String callback = uri.getQueryParameter("callback");
                    if (callback == null) {
                        detailView.adManager.applyJavascript(method, context, args);
                    } else {
                        detailView.adManager.applyJavascriptWithCallback(method, context, args, new AdCallbackListener(this, context, method, callback, view));
                    }
                }
            } else if (url.startsWith("reload-section-ads")) {
                if (detailView.adManager != null) {
                    detailView.adManager.reloadSectionAds();
                }
            }
        }
        return true;
    }
}
