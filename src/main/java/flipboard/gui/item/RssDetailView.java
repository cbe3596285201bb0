/*
 * Shows an RSS item by filling an HTML template with the item's fields and loading it into a web
 * view. The constructor picks the template location and shows the loading indicator. It then
 * either fetches an overriding template through TemplateLoadCallback or loads the default through
 * loadResource, which reports back to onLoad. onLoad expands the placeholders with a regex lexer
 * and posts LoadHtmlRunnable to the main thread. RssWebViewClient calls hideLoadingView when the
 * page finishes or fails, while error and maintenance replies open the source URL outside the app
 * and finish the activity.
 */
package flipboard.gui.item;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;

import flipboard.activities.FlipboardActivity;
import flipboard.app.AppIds;
import flipboard.app.FlipboardApplication;
import flipboard.app.LayoutRes;
import flipboard.app.StringIds;
import flipboard.gui.FLWebView;
import flipboard.gui.MessageToast;
import flipboard.gui.actionbar.FLActionBar;
import flipboard.io.Connectivity;
import flipboard.model.FeedItem;
import flipboard.regex.RegexCompiler;
import flipboard.regex.RegexLexer;
import flipboard.service.FlipboardManager;
import flipboard.service.RemoteResource;
import flipboard.service.ResourceLoadListener;
import flipboard.util.AndroidUtil;
import flipboard.util.DateFormatter;
import flipboard.util.Log;
import flipboard.util.TextUtil;

import java.io.IOException;
import java.util.Locale;

/**
 * A view for displaying RSS items
 */
public final class RssDetailView extends InflateableDetailView implements ResourceLoadListener {
    public static Log log = Log.getLog("rssdetail");
    /**
     * Lexer rules shared by all instances, built once in the static block. Types 1 to 8 are item
     * placeholders, 9 is the head tag, and 0 is pass-through text.
     */
    private static final RegexCompiler templateTokens = new RegexCompiler();

    boolean pageReady;

    View loadingView;
    FLWebView webView;

    FlipboardManager flipboardService = FlipboardManager.instance;

    /**
     * Handle from loadResource, kept so this listener can be removed after a load, error,
     * maintenance reply or detach. It stays null when the template comes from an overriding
     * location.
     */
    private RemoteResource loadHandle;

    /**
     * Set once the fonts are injected and never reset, so only the first head tag across every
     * expansion on this view receives them.
     */
    private boolean headInjected;
    private boolean isTablet = FlipboardApplication.instance.isTablet();
    private boolean loadingVisible;

    static {
        templateTokens.addRule("{language}", 1);
        templateTokens.addRule("{custom}", 2);
        templateTokens.addRule("{title}", 3);
        templateTokens.addRule("{feedTitle}", 4);
        templateTokens.addRule("{date}", 5);
        templateTokens.addRule("{sourceURL}", 6);
        templateTokens.addRule("{author}", 7);
        templateTokens.addRule("{text}", 8);

        templateTokens.addRule("<head>", 9);

        // Catch-all rule: a lone { or <, or a run of characters containing neither. Text that is
        // not one of the placeholders above is therefore copied through in pieces.
        templateTokens.addRule("({|<)|[^{<]+", 0);

        templateTokens.compile();
    }

    public RssDetailView(final Context context, final FeedItem item) {
        super(context, item);

        buttonType = ButtonClickListener.RSS;
        inflateView();
        View backButton = findViewById(AppIds.backButton);
        // The back button is shown only in the tablet layout.
        if (!isTablet) {
            backButton.setVisibility(View.GONE);
        }

        loadingVisible = true;
        
        // Offline: a toast is shown and the loading flag is cleared. loadingView is still null on
        // this path, so hideLoadingView only changes the flag.
        if (!Connectivity.instance.isConnected()) {
            MessageToast.showMessage((FlipboardActivity) getContext(), getContext().getResources().getString(StringIds.noNetworkMessage));
            hideLoadingView();
        } else {
            // a template location stored in the settings takes precedence over the default one
            String templateLocation = context.getSharedPreferences("flipboard_settings", Context.MODE_PRIVATE).getString("override_rss_html", flipboardService.getUserSettings().rssTemplateUrl);

            // getString returns the default object itself when no override is stored.
            // templateLocation is null only when neither an override nor a user-settings URL
            // exists. In that case the source URL opens in an external handler, or through
            // AndroidUtil.openUrl when no handler matches.
            if (templateLocation == null) {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(item.sourceURL));
                if (AndroidUtil.canHandleIntent(context, i)) {
                    getContext().startActivity(i);
                } else {
                    AndroidUtil.openUrl(getContext(), item.sourceURL);
                }
            } else {
                webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
                webView.getSettings().setPluginState(WebSettings.PluginState.ON);

                // loadingView is looked up only on this path, so every other path leaves it null.
                loadingView = findViewById(AppIds.loadingIndicator);
                if (loadingVisible) {
                    flipboardService.assertUiThread();
                    if (shouldAnimate()) {
                        loadingView.startAnimation(AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in));
                    }
                    loadingView.setVisibility(View.VISIBLE);
                }

                webView.setWebViewClient(new RssWebViewClient(this, getContext()));

                // Compares references. The unchanged default from getString is the same object as
                // rssTemplateUrl and goes through loadResource with this view as listener. An
                // override read from preferences goes through the network fetch observed by
                // TemplateLoadCallback.
                if (templateLocation != flipboardService.getUserSettings().rssTemplateUrl) {
                    flipboardService.getNetworkManager().fetch(templateLocation, true, true)
                            .addObserver(new TemplateLoadCallback(this, templateLocation));
                } else {
                    loadHandle = flipboardService.loadResource(templateLocation, this);
                }
            }
        }
    }

    /**
     * Walks the template token by token, copying plain text and replacing each placeholder with
     * the item's value. The buffer starts at 1.5 times the template length, e.g. 1,024 for a
     * 683-character template.
     */
    private StringBuilder expandTemplate(String html) throws IOException {
        RegexLexer lexer = new RegexLexer(html);
        lexer.pushRegex(templateTokens);

        StringBuilder out = new StringBuilder((int) (html.length() * 1.5f));

        while (lexer.nextToken() != -1) {
            switch (lexer.getTokenType()) {
                case 0:
                    out.append(lexer.getText());
                    break;
                case 1:
                    out.append(Locale.getDefault().getLanguage());
                    break;
                case 2:
                    // Example: customClass "dark" gives "dark fullscreen". A null or empty
                    // customClass gives just "fullscreen".
                    StringBuilder customCssProperties = new StringBuilder();
                    if (item.customClass != null) {
                        customCssProperties.append(item.customClass);
                    }
                    if (customCssProperties.length() > 0) {
                        customCssProperties.append(" ");
                    }
                    customCssProperties.append("fullscreen");
                    out.append(DateFormatter.escapeHtml(customCssProperties.toString()));
                    break;
                case 3:
                    // A missing title, feed title, source URL or author becomes an empty string.
                    // Present values go through DateFormatter.escapeHtml, unlike {text} below.
                    out.append(item.title != null ? DateFormatter.escapeHtml(item.title) : "");
                    break;
                case 4:
                    out.append(item.feedTitle != null ? DateFormatter.escapeHtml(item.feedTitle) : "");
                    break;
                case 5:
                    // dateCreated is in seconds and is scaled to milliseconds for formatDate, e.g.
                    // 1,000 becomes 1,000,000.
                    out.append(DateFormatter.escapeHtml(String.valueOf(TextUtil.formatDate(getContext(), item.dateCreated * 1000L))));
                    break;
                case 6:
                    // Example: "/p/#x" becomes "/p/%23x". RssWebViewClient turns "/%23" back into
                    // "/#" before opening a link.
                    out.append(item.sourceURL != null ? DateFormatter.escapeHtml(item.sourceURL.replaceAll("/#", "/%23")) : "");
                    break;
                case 7:
                    out.append(item.author != null ? DateFormatter.escapeHtml(item.author) : "");
                    break;
                case 8:
                    // The item text is inserted without escaping, so its markup is rendered as
                    // HTML.
                    out.append(item.text);
                    break;
                case 9:
                    // the first <head> gets the bundled font declarations
                    if (!headInjected) {
                        out.append("<head><style type=\"text/css\">")
                                .append("@font-face{font-family: HelveticaNeueLTW1G-MdCn; src: url(file:///android_asset/fonts/HelveticaNeueLTW1G-MdCn.otf)}")
                                .append("@font-face{font-family: HelveticaNeueLTW1G-LtCn; src: url(file:///android_asset/fonts/HelveticaNeueLTW1G-LtCn.otf)}")
                                .append("@font-face{font-family: HelveticaNeueLTW1G-Cn; src: url(file:///android_asset/fonts/HelveticaNeueLTW1G-Cn.otf)}")
                                .append("@font-face{font-family: HelveticaNeueLTW1G-BdCn; src: url(file:///android_asset/fonts/HelveticaNeueLTW1G-BdCn.otf)}")
                                .append("</style>");
                        headInjected = true;
                    } else {
                        out.append(lexer.getText());
                    }
                    break;
                default:
                    break;
            }
        }
        return out;
    }

    /**
     * Reached from loadResource for the default template and through onTemplateLoaded for an
     * override. The web view work is handed to runOnMainThread rather than done here.
     */
    @Override
    public void onLoad(final String templateUrl, byte[] data) {
        final StringBuilder requestJS;
        StringBuilder requestHTML;
        final String baseURL;
        try {
            // The bytes are decoded with the platform default charset.
            String data_ = new String(data);
            requestHTML = expandTemplate(data_);

            // baseURL is null when the item has no base URL or its base equals the source URL;
            // otherwise it is item.baseUrl.
            baseURL = !(item.baseUrl == null || item.baseUrl.equals(item.sourceURL)) ? item.baseUrl : null;

            requestJS = new StringBuilder("javascript:");
            requestJS.append("window.flipboardShowImageEnabled = true;");
            requestJS.append("window.flipboardFormFactor = ");
            // Reports 'tablet' only on tablets running Honeycomb or later. Older tablets and all
            // phones report 'phone'.
            if (isTablet) {
                if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
                    requestJS.append("'phone'");
                } else {
                    requestJS.append("'tablet'");
                }
            } else {
                requestJS.append("'phone'");
            }
            requestJS.append(";");

            FlipboardManager.instance.runOnMainThread(new LoadHtmlRunnable(this, requestJS, baseURL, requestHTML));
        } catch (IOException e) {
            // If expansion fails, the stack trace is printed and nothing is loaded into the web
            // view.
            e.printStackTrace();
            return;
        } finally {
            // Detaches from loadHandle whether or not expansion succeeded. The handle is null for
            // an overriding template.
            if (loadHandle != null) {
                loadHandle.removeListener(this);
            }
        }
    }

    /** A template fetched from an overriding location (TemplateLoadCallback) is used like a loaded one. */
    final void onTemplateLoaded(String templateUrl, byte[] data) {
        onLoad(templateUrl, data);
    }

    @Override
    public void onError(final String s) {
        // Falls back to opening the source URL outside the app, then finishes the hosting
        // activity.
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(item.sourceURL));
        getContext().startActivity(i);
        ((FlipboardActivity) getContext()).finish();
        if (loadHandle != null) {
            loadHandle.removeListener(this);
        }
    }

    @Override
    public void onMaintenance(final String s) {
        // Maintenance replies get the same fallback as errors.
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(item.sourceURL));
        getContext().startActivity(i);
        ((FlipboardActivity) getContext()).finish();
        if (loadHandle != null) {
            loadHandle.removeListener(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The listener is removed before the web view is destroyed. After detach, nothing may call
        // into webView.
        if (loadHandle != null) {
            loadHandle.removeListener(this);
        }

        webView.stopLoading();
        webView.destroy();
    }

    @Override
    protected int getLayoutResource() {
        return isTablet ? LayoutRes.rssDetailTablet : LayoutRes.rssDetail;
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        if (!isTablet) {
            FLActionBar actionBar = (FLActionBar) findViewById(AppIds.action_bar);
            actionBar.setHomeVisible(true, false);
            actionBar.setMenuVisible(true, false);
        }
        webView = (FLWebView) findViewById(AppIds.webView);
    }

    /**
     * Always clears the flag. The hide is posted only when loadingView exists and is visible, so
     * calls on the offline path or after the indicator is gone change only the flag.
     */
    final void hideLoadingView() {
        loadingVisible = false;
        if (loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
            flipboardService.runOnMainThread(new HideLoadingRunnable(this));
        }
    }
}
