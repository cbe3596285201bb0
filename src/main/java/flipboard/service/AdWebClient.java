/*
 * Routes URLs from an ad WebView to AdManager actions by matching fixed prefixes. Each URL first
 * goes to ExternalLinkWebViewClient, and only URLs it declines are matched here. Local-storage
 * saves and section ad slots are posted as SaveLocalStorageTask and AdSlotsTask. Callbacks reach
 * listenerHub as method and argument string pairs.
 */
package flipboard.service;

import android.content.Context;
import android.net.Uri;
import android.webkit.WebView;

import flipboard.util.ExternalLinkWebViewClient;
import flipboard.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public final class AdWebClient extends ExternalLinkWebViewClient {
  final AdManager service;
  Log log = AdManager.log;

  /**
   * Constructor.
   * @param service      {@link flipboard.service.AdManager} instance which creates this client.
   * @param activity     an activity to use as context.
   */
  public AdWebClient(AdManager service, Context activity) {
    super(activity, false);
    this.service = service;
  }

  @Override
  protected final boolean shouldOverrideUrl(String url, WebView view) throws UnsupportedEncodingException {
    // A URL that the superclass declines and that matches none of the prefixes below is dropped,
    // and true is still returned.
    if (!super.shouldOverrideUrl(url, view)) {
      if (url.startsWith("update-localstorage")) {
        log.d("called update-localstorage on the native side");
        service.scheduleLocalStorageRequest();
      } else if (url.startsWith("save-localstorage?localstorage=")) {
        log.d("called save-localstorage on the native side");
        // The whole URL is handed over, and SaveLocalStorageTask strips the prefix when the posted
        // task runs.
        service.flipboardManager.postToMain(new SaveLocalStorageTask(this, url));
      } else if (url.startsWith("//log?msg=")) {
        // //log?msg=...
        log.d("FlipboardMagazine: %s", URLDecoder.decode(url.substring(10),"UTF-8"));
      } else if (url.startsWith("//request-jsonp?url=")) {
        // //request-jsonp?url=...
        String jsonpUrl = URLDecoder.decode(url.substring(20), "UTF-8");
        log.d("Requesting jsonp data using this URL: %s", jsonpUrl);
        service.downloadAdsMetadata(jsonpUrl);
      } else if (url.startsWith("//ad-section-slots-chosen?adSlots=")) {
        // AdSlotsTask also receives the whole URL and strips the prefix itself.
        service.flipboardManager.postToMain(new AdSlotsTask(this, url));
      } else if (url.startsWith("//ad-slots-chosen?adSlots=")) {
        //   //ad-slots-chosen?adSlots=<json>&callback=<callback method>
        log.d("Got ad-slots-chosen: %s", url);
        String json;
        // 26 is the length of the "//ad-slots-chosen?adSlots=" prefix. Example:
        // "//ad-slots-chosen?adSlots=[1]&callback=cb" gives json "[1]" and callback "cb".
        int callbackStart = url.indexOf("&callback=", 26);
        if (callbackStart >= 0) {
          json = url.substring(26, callbackStart);
        } else {
          json = url.substring(26);
        }
        log.d("ad slots: %s", json);
        if (callbackStart >= 0) {
          String callback = url.substring(callbackStart + "&callback=".length());
          // The JSON is passed on exactly as it appears in the URL, with no URL-decoding.
          service.listenerHub.notifyObservers(MethodResultEvent.METHOD_RESULT_RECEIVED, new String[] { callback, json});
        } else {
          Log.errorLogger.error("ad-slots-chosen in FLAdManager but no method for callback - %s", url);
        }
      }  else if (url.startsWith("//execute-callback")) {
        log.d("Executing callback: %s", url);
        // parse the method and args parameters and pass them on.
        Uri u = Uri.parse("flipmag:" + url);
        String method = u.getQueryParameter("method");
        String args = u.getQueryParameter("args");
        if (method != null) {
          service.listenerHub.notifyObservers(MethodResultEvent.METHOD_RESULT_RECEIVED, new String[] { method, args});
        }
      } else if (url.startsWith("reload-section-ads")) {
        log.d("Got reload for ad section");
        service.reloadSectionAds();
      } else if (url.startsWith("using-cached-metadata")) {
        log.d("Got using-cached-metadata");
        service.markLoaded();
      }
    }
    // Returning true in every case means the WebView never loads any URL that reaches this method.
    return true;
  }
}
