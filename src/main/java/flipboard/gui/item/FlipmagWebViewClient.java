/*
 * WebView client for a tablet flipmag page that turns special URLs from the page into app actions.
 * When a page finishes loading or reports that pagination is done, it asks the page to report its
 * scroll size through the FLBridgeAndroid object, and it triggers HTML parsing when
 * flipmag-to-flipmag links are on. Audio URLs start in-app or external playback. Bridge commands
 * open video, HTML or image screens, store stats and social bar styles, and drive the tablet's ad
 * manager; AdManagerCallback carries ad results back to the page. Requests for fonts under
 * /assets/fonts/ are served from bundled assets, with a fallback to the other of .otf and .ttf.
 */
package flipboard.gui.item;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceResponse;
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
import flipboard.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

final class FlipmagWebViewClient extends ExternalLinkWebViewClient {
    /**
     * The detail view whose web view, audio player, ad manager and page state this client reads
     * and changes.
     */
    final FlipmagDetailViewTablet tablet;

    public FlipmagWebViewClient(FlipmagDetailViewTablet that,
            Context context) {
        super(context);
        tablet = that;
    }
    
    @Override
    public final void onPageFinished(WebView view, String url) {
        // Each script first checks that the FLBridgeAndroid object and its setter exist, so a page
        // without the bridge doesn't throw.
        tablet.webView.loadUrl("javascript:"
                + "if(typeof FLBridgeAndroid !== \"undefined\"){"
                + "if(FLBridgeAndroid.setContentHeight){"
                + "FLBridgeAndroid.setContentHeight(document.body.scrollHeight)"
                + "}}");

        tablet.webView.loadUrl("javascript:"
                + "if(typeof FLBridgeAndroid !== \"undefined\"){"
                + "if(FLBridgeAndroid.setContentWidth){"
                + "FLBridgeAndroid.setContentWidth(document.body.scrollWidth)"
                + "}}");

        // hiddenPages, which openUrl uses, is filled by parseHtml, and only when
        // flipmag-to-flipmag links are enabled.
        if (tablet.flipmagToFlipmagLinks) {
            tablet.parseHtml();
        }
    }
    
    @Override
    public final void onReceivedError(WebView view, int errorCode,
            String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        // Also hides progress on a load error, because otherwise progress is hidden only when the
        // page reports pagination-did-finish.
        tablet.hideProgress();
    }

    @Override
    public final void openUrl(String url, WebView view) {
        // Proceed as normal unless we need to work some flipmag magic to
        // navigate to a specific page
        if (FlipboardManager.instance.flipsterEnabled
                && tablet.flipmagToFlipmagLinks
                && tablet.hiddenPages.containsKey(url)) {
            String navurl = (String) tablet.hiddenPages.get(url);
            AndroidUtil.openInternalUrl(tablet.getContext(), navurl);
        } else {
            AndroidUtil.openUrl(tablet.getContext(), url);
        }
    }
    
    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Any URL carrying flipCart=1 increments the manager's push count before normal handling.
        if (url != null && url.contains("flipCart=1")) {
            FlipboardManager fm = FlipboardManager.instance;
            fm.incrementPushCount();
        }
        // Returning true always cancels the WebView's own navigation. The URL is opened through
        // openUrl only when the superclass declined it and the tablet is not yet marked loaded.
        if (!super.shouldOverrideUrlLoading(view, url) && !tablet.loaded) {
            openUrl(url, view);
        }
        
        return true;
    }
    
    @Override
    protected final boolean handleAudioUrl(String url, WebView view) 
            throws UnsupportedEncodingException {
        // -- Cover all audio related API commands
        if (super.handleAudioUrl(url, view)) {
            return true;
        }
        
        if (url.startsWith("//audio")) {
            // Prefixing flipboard: turns "//audio?..." into a URI that can be parsed for query
            // values.
            Uri audioCommand = Uri.parse("flipboard:" +
                    url);
            String audioUrl = audioCommand.getQueryParameter("audioURL");
            if (audioUrl == null) {
                // When URI parsing gives no audioURL, the raw text after audioURL= up to the next
                // & is taken undecoded; for "//audio?x=1&audioURL=a.mp3&action=pause" that is
                // a.mp3.
                if (url.contains("audioURL=")) {
                    int start = url.indexOf("audioURL=");
                    start += "audioURL=".length();
                    if (start >= 0) {
                        int end = url.indexOf("&", start);
                        if (end >= 0) {
                            audioUrl = url.substring(start, end);
                        } else {
                            audioUrl = url.substring(start);
                        }
                    }
                }
            }
            
            String action = audioCommand.getQueryParameter("action");
            // The manual action lookup is skipped for "//audio?title=" commands, so these rely on
            // URI parsing alone.
            if (action == null && !url.startsWith("//audio?title=")) {
                int start = url.indexOf("action=");
                if (start >= 0) {
                    start += "action=".length();
                    int end = url.indexOf("&", start);
                    if (end >= 0) {
                        action = url.substring(start, end);
                    } else {
                        action = url.substring(start);
                    }
                }
            }
            
            if ((audioUrl == null) && (action == null)) {
                // This cast requires the view's context to be a FlipboardActivity.
                MessageToast.showMessage((FlipboardActivity)
                        tablet.getContext(), tablet.getResources().getString(
                        StringIds.audioUnavailable));
                return true;
            }
            
            // Either play the existing playlist, or play the audio this
            // flipmag page will be sending us
            if (tablet.audioPlayer == null) {
                // Play audio externally
                Intent intent = new Intent();
                intent.setAction(android.content.Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(audioUrl), "audio/*");
                tablet.getContext().startActivity(intent);
                tablet.webView.loadUrl("javascript:FLAudioPlaybackDidFinish()");
                UsageEvent.track("audio play", "sourceURL", audioUrl);
            } else {
                // Play audio in app

                //  Listen for the player events we're subscribed to
                if (tablet.pageListener == null) {
                    tablet.pageListener = new AudioPlaybackListener(
                            this, audioUrl);
                    tablet.audioPlayer.addObserver(tablet.pageListener);
                }
                
                // Play the content of the item playlist, if they exist
                if (action == null) {
                    if (tablet.item != null
                            && tablet.item.pages != null
                            && tablet.item.pages.size() > 0) {
                        tablet.audioPlayer.playItem(tablet.item,
                                tablet.appService.getUser().findSection(
                                tablet.item.sectionId), "playFromFlipmag");
                    } else {
                        tablet.audioPlayer.playStream(audioUrl, 
                                audioCommand.getQueryParameter("title"),
                                audioCommand.getQueryParameter("artist"),
                                "playFromFlipmag");
                    }
                    UsageEvent.track("audio play", "sourceURL", audioUrl);
                } else if (action.equals("pause")) {
                    tablet.audioPlayer.pauseWithReason("pauseFromFlipmag");
                } else if (action.equals("")) {
                    tablet.audioPlayer.setSource(audioUrl, "playFromFlipmag");
                }
            }
        }
        // Once the superclass declines, this returns true for every URL, including ones that are
        // not audio commands.
        return true;
    }

    @Override
    public final void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
    }
    
    @Override
    protected final boolean handleBridgeCommand(String url, WebView view) 
            throws UnsupportedEncodingException {
        if (super.handleBridgeCommand(url, view)) {
            return true;
        }
        // Before any command is handled, the content height is converted to pixels and rounded up:
        // 1001 at density 1.5 gives 1501.5, which becomes 1502.
        int height = (int) Math.ceil(tablet.webView.getContentHeight()
                * tablet.density);
        tablet.setContentHeight(height)
;
        if (url.equals("pagination-did-finish")) {
            tablet.hideProgress();
            // After pagination finishes, only the width is asked for again, because the height was
            // just set above.
            tablet.webView.loadUrl("javascript:"
                    + "FLBridgeAndroid.setContentWidth(document.body.scrollWidth)"
                    );

            if (tablet.flipmagToFlipmagLinks) {
                tablet.parseHtml();
            }
        } else if (url.startsWith("//log?msg=")) {
            String substring = url.substring(10);
            URLDecoder.decode(substring, "UTF-8");
        } else if (url.startsWith("//play-video")) {
            String substring = url.substring(12);
            String scheme = "video";
            if (substring.endsWith(".mp4") || substring.contains("html5")) {
                scheme = "h264";
            }
            Uri videoUri = Uri.parse("flvideo://" + scheme + substring);
            Intent intent = new Intent(tablet.getContext(),
                    VideoActivity.class);
            intent.putExtra("uri", videoUri);
            tablet.getContext().startActivity(intent);
        } else if (url.startsWith("//showHTML")) {
            // The page URL after the prefix is passed on still encoded, unlike the image URL
            // below, which is decoded.
            tablet.getContext().startActivity(
                    new Intent(tablet.getContext(), 
                    DetailActivity.class).putExtra("flipmag_show_html",
                    url.replace("//showHTML?url=", "")));
        } else if (url.startsWith("//showImage")) {
            String imageUrl = URLDecoder.decode(url.replace(
                    "//showImage?url=", ""), "UTF-8");
            tablet.getContext().startActivity(
                    new Intent(tablet.getContext(), DetailActivity.class)
                    .putExtra("detail_image_url", imageUrl));
            ((FlipboardActivity) tablet.getContext())
            .overridePendingTransition(AnimRes.enter,
                    AnimRes.exit);
        } else if (url.startsWith("//update-pagecount?pageCount=")) {
            try {
                // substring(29) skips "//update-pagecount?pageCount="; a count that doesn't parse
                // is logged, and then the page is not asked to re-report its size.
                int pageCount = Integer.parseInt(url.substring(29));
                tablet.webView.loadUrl("javascript:"
                        + "FLBridgeAndroid.setContentHeight("
                        + "document.body.scrollHeight)");
                tablet.webView.loadUrl("javascript:"
                        + "FLBridgeAndroid.setContentWidth("
                        + "document.body.scrollWidth)"
                        );
            } catch (NumberFormatException ex) {
                log.error(ex);
            }
        } else if (url.startsWith("//update-pageindex?pageIndex=")) {
            try {
                int pageIndex = Integer.parseInt(url.substring(29));
            } catch (NumberFormatException ex) {
                log.error(ex);
            }
        } else if (url.startsWith("//update-snapshot?pageIndex=")) {
            try {
                int snapShot = Integer.parseInt(url.substring(28));
                FlipmagDetailViewTablet.doNothing();
            } catch (NumberFormatException ex) {
                log.error(ex);
            }
        } else if (url.startsWith("//update-stats?stats=")) {
            try {
                // The decoded stats after "//update-stats?stats=" are parsed and stored under
                // magStats in the tablet's page info; a failure is logged and leaves any earlier
                // value in place.
                String info = URLDecoder.decode(url.substring(21), "UTF-8");
                LayoutParser fj = new LayoutParser(info);
                Object pageInfoObject = fj.parse();
                tablet.pageInfo.data.put("magStats", pageInfoObject);
            } catch (IOException ex) {
                log.error(ex);
            }
        } else if (url.startsWith("//set-socialbar-styles?barstyles=")) {
            try {
                // Keys are page numbers written as decimal strings, so {"2":"dark"} stores 2
                // mapped to "dark".
                JSONObject socialBarStyles = new JSONObject(URLDecoder.decode(
                        url.substring(33), "UTF-8"));
                for (@SuppressWarnings("unchecked") Iterator<String> i =
                        socialBarStyles.keys(); i.hasNext();) {
                    String key = i.next();
                    tablet.socialBarStyles.put(Integer.parseInt(key),
                            socialBarStyles.get(key).toString());
                }
            } catch (JSONException e) {
                log.warning(e);
            }
        }  else if (url.startsWith("//request-jsonp?url=")) {
            final String jsonpUrl = URLDecoder.decode(url.substring(20),
                    "UTF-8");
            // Without an ad manager the JSONP request is dropped.
            if (tablet.adManager != null) {
                tablet.adManager.downloadAdsMetadata(jsonpUrl);
            }
        }  else if (url.startsWith(
                "//execute-admanager-script?method=")) {
            // Ignored unless the ad manager exists and reports ready. The flipmag: prefix makes
            // the command parseable, and getQueryParameter returns the decoded method, context,
            // args and callback values.
            if (tablet.adManager != null
                    && tablet.adManager.isReady()) {
                Uri fl = Uri.parse("flipmag:" + url);
                String method = fl.getQueryParameter("method");
                String adContext = fl.getQueryParameter("context");
                String args = fl.getQueryParameter("args");
                String callbackName = fl.getQueryParameter("callback");
                tablet.adManager.applyJavascriptWithCallback(method, adContext, args,
                        new AdManagerCallback(this, adContext, method,
                        callbackName, view));
            }
        } else if (url.startsWith("reload-section-ads")) {
            if (tablet.adManager != null) {
                tablet.adManager.reloadSectionAds();
            }
        }
        
        return true;
    }
    
    @Override
    public final WebResourceResponse shouldInterceptRequest(WebView view,
            String url) {
        // A request for .../assets/fonts/Foo.otf is served from Foo.otf if that file is bundled
        // under assets/fonts, and otherwise from Foo.ttf; a .ttf request falls back to .otf in the
        // same way.
        if (url.contains("/assets/fonts/")) {
            try {
                String filename = url.substring(url.lastIndexOf("/") + 1);
                if (isBundledFont(filename)) {
                    return new WebResourceResponse("text/css", "UTF-8",
                            tablet.getContext().getAssets().open("fonts/" 
                            + filename));
                } else if (filename.endsWith(".otf")) {
                    filename = filename.replace(".otf", ".ttf");
                } else {
                    filename = filename.replace(".ttf", ".otf");
                }
                if (isBundledFont(filename)) {
                    return new WebResourceResponse("text/css", "UTF-8",
                            tablet.getContext().getAssets().open("fonts/" 
                            + filename));
                }
            } catch (IOException ex) {
                // A failure to read the assets is logged, and the request then goes to the
                // superclass.
                Log.defaultLog.error(ex);
            }
        }
        return super.shouldInterceptRequest(view, url);
    }
        
    /**
     * Lists the fonts asset folder again on each call and matches the exact file name.
     */
    private boolean isBundledFont(final String filename) throws IOException {
        return Arrays.asList(tablet.getResources().getAssets().list("fonts")).
                contains(filename);
    }
}
