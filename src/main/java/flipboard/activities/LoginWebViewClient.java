package flipboard.activities;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import flipboard.service.Account;
import flipboard.service.UserSession;

/**
 * Drives the web sign-in page of ServiceLoginActivity: the loading dialog follows the page loads,
 * redirects the app must handle (subscription callbacks) are passed to handleRedirect, and the
 * page that says the sign-in worked makes the app fetch the user's accounts and finish the login.
 */
final class LoginWebViewClient extends WebViewClient {
    /** Title of the server's page shown once the service account is linked. */
    static final String SUCCESS_TITLE = "Signed in";

    final ServiceLoginActivity activity;
    /** The account the user had for this service before this sign-in (null if none). */
    final Account previousAccount;
    final long startTime;
    final UserSession userSession;
    private boolean succeeded;

    LoginWebViewClient(ServiceLoginActivity serviceLoginActivity, Account account, long start, UserSession user) {
        activity = serviceLoginActivity;
        previousAccount = account;
        startTime = start;
        userSession = user;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return activity.handleRedirect(url, userSession);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        if (!succeeded) {
            activity.showLoadingDialog();
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        activity.dismissDialog("loading");
        if (!succeeded && isSuccessPage(view, url)) {
            succeeded = true;
            ServiceLoginActivity.log.info("web sign-in to %s done after %d ms (relogin: %s)", activity.serviceId,
                    System.currentTimeMillis() - startTime, previousAccount != null);
            new NativeLoginObserver(activity).fetchUserInfo();
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        activity.dismissDialog("loading");
        activity.showError(description);
    }

    private static boolean isSuccessPage(WebView view, String url) {
        if (url == null) {
            return false;
        }
        String title = view.getTitle();
        return SUCCESS_TITLE.equals(title) || url.contains("/success") || url.contains("loginSuccess");
    }
}
