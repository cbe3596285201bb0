/*
 * Logs the user into the service named by the "service" extra, either through a native username
 * and password form or a web page, chosen by the service config's loginType. The web path clears
 * cookies, turns off caching and form saving, loads the login or subscribe URL, and hands page
 * events to a LoginWebViewClient built with this activity. The native path enables its button only
 * when both fields have text, then submits through login with a NativeLoginObserver. Progress and
 * error dialogs are DialogFragments looked up by tag, so a second copy of a tagged dialog is not
 * stacked.
 */
package flipboard.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import flipboard.app.FlipboardApplication;
import flipboard.app.R;
import flipboard.gui.FLWebViewNoScale;
import flipboard.gui.dialog.DialogBuilder;
import flipboard.gui.dialog.ProgressDialog;
import flipboard.model.UserInfo;
import flipboard.model.ConfigService;
import flipboard.service.Account;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.UserSession;
import flipboard.util.Log;

import java.net.MalformedURLException;
import java.net.URL;

public class ServiceLoginActivity extends FlipboardActivity
    implements TextWatcher {
  public static Log log = Log.getLog("servicelogin");

  private FLWebViewNoScale webView;
  /**
   * True only on API levels 11 to 13, set once in the constructor.
   */
  boolean isLegacyAndroid;
  /**
   * A Service ID.
   */
  String serviceId;
  /**
   * If set, log in through the service's subscribe URL instead of its login URL
   */
  boolean subscribe;
  /**
   * Defaults to true when the intent does not set it.
   */
  boolean viewSectionAfterSuccess;
  Section targetSection;
  private ConfigService serviceConfig;
  private EditText usernameField;
  private EditText passwordField;
  private Button loginButton;
  /**
   * Uptime of the last back press that stepped back in the web page, used to space such steps at
   * least 400 ms apart.
   */
  private long lastBackPressTime;

  public ServiceLoginActivity() {
    isLegacyAndroid = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    if (isFinishing()) {
      return;
    }

    Intent intent = getIntent();
    serviceId = intent.getStringExtra("service");
    subscribe = intent.getBooleanExtra("subscribe", false);
    viewSectionAfterSuccess = intent.getBooleanExtra("viewSectionAfterSuccess", true);
    if (serviceId == null) {
      Log.main.warning("missing service for LoginActvity");
      finish();
      return;
    }

    // A missing intent extra or missing config both end the activity before any layout is set.
    serviceConfig = flipboardManager.getConfigService(String.valueOf(serviceId));
    if (serviceConfig == null) {
      Log.main.warning("No service config in LoginActvity for service=%s", serviceId);
      finish();
      return;
    }

    // A null or any other loginType selects the web login.
    boolean isNative = serviceConfig.loginType != null && serviceConfig.loginType.equals("native");
    if (isNative) {
      final ConfigService config = serviceConfig;
      setContentView(R.layout.native_login);

      ((TextView) findViewById(R.id.service_name)).setText(config.getDisplayName());
      usernameField = (EditText) findViewById(R.id.username);
      usernameField.addTextChangedListener(this);
      passwordField = (EditText) findViewById(R.id.password);
      passwordField.addTextChangedListener(this);
      // Asks for the soft keyboard to be shown so the user can type right away.
      getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED | WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
      loginButton = (Button) findViewById(R.id.login_button);
      // The config rides on the button's tag and is read back in onNativeSubmitClicked.
      loginButton.setTag(config);
    } else {
      // Phones get a full-screen window; tablets wrap their content and take a size from the
      // service config.
      if (!FlipboardApplication.instance.isTablet()) {
        setContentView(R.layout.web_login);
        getWindow().setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT);
      } else {
        setContentView(R.layout.web_login_tablet);
        getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        applyLayoutSize();
      }

      swipeBackEnabled = false;
      UserSession userSession = flipboardManager.getUser();
      String url;
      // The subscribe extra picks the subscribe URL over the plain login URL.
      if (subscribe) {
        url = flipboardManager.getSubscribeUrl(userSession, serviceId);
      } else {
        url = flipboardManager.getLoginServicesUrl(userSession, serviceId);
      }

      webView = (FLWebViewNoScale) findViewById(R.id.web_view);

      WebSettings webViewSettings = webView.getSettings();
      webViewSettings.setSavePassword(false);
      webViewSettings.setSaveFormData(false);
      webViewSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
      webViewSettings.setAppCacheEnabled(false);
      CookieSyncManager.createInstance(this);

      // clear all cookies
      final CookieManager cookieManager = CookieManager.getInstance();
      // Removes every cookie in the app's WebView cookie store, not only this service's, before
      // the login page loads.
      cookieManager.removeAllCookie();

      // enable cookies
      cookieManager.setAcceptCookie(true);

      // Load start time handed to the web client together with the account and session.
      final long start = System.currentTimeMillis();

      Account account = FlipboardManager.instance.getUser().findAccount(serviceId);

      webView.setWebViewClient(new LoginWebViewClient(this, account, start, userSession));

      showLoadingDialog();
      webView.loadUrl(url);
    }
  }

  @Override
  public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

  }

  @Override
  public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

  }

  @Override
  public void afterTextChanged(Editable editable) {
    // Enables the button only when both fields are non-empty; e.g. "a" with an empty password
    // leaves it disabled.
    Editable username = usernameField.getText();
    Editable password = passwordField.getText();
    loginButton.setEnabled(username != null && username.length() > 0 && password != null && password.length() > 0);
  }

  public void onNativeSubmitClicked(View v) {
    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

    final String username = usernameField.getText().toString();
    final String password = passwordField.getText().toString();
    FlipboardManager.assertUiThread();
    // The authenticating dialog appears only while resumed and not already showing, but the login
    // call below runs either way.
    if (resumed && !hasDialog("authenticating")) {
      ProgressDialog newFragment = new ProgressDialog();
      newFragment.setMessageRes(R.string.authenticating);
      newFragment.setListener(new AuthenticatingDialogListener(this));
      newFragment.show(getSupportFragmentManager(), "authenticating");
    }
    final ConfigService service = (ConfigService) v.getTag();
    flipboardManager.getSelf().login(flipboardManager.getUser(), service, username, password, new NativeLoginObserver(this));
  }

  public void onHelpClicked(View v) {
    String helpUrl = flipboardManager.getUserSettings().helpUrl;
    if (helpUrl != null) {
      startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(flipboardManager.resolveUrl(helpUrl))));
    }
  }

  private void applyLayoutSize() {
    // Runs only if the config gives a positive portrait width or height. The orientation then
    // picks portrait or landscape sizes, and a zero dimension becomes WRAP_CONTENT. Other values
    // are dp converted to pixels, e.g. 600 at density 2.0 gives 1,200 px, applied to the first
    // child of the content view.
    int w = 0;
    int h = 0;

    DisplayMetrics metrics = getResources().getDisplayMetrics();
    if (serviceConfig.portraitWidth > 0 || serviceConfig.portraitHeight > 0) {
      if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
        w = serviceConfig.portraitWidth;
        h = serviceConfig.portraitHeight;
      } else {
        w = serviceConfig.landscapeWidth;
        h = serviceConfig.landscapeHeight;
      }
      ViewGroup contentView = (ViewGroup) getContentView();
      ViewGroup.LayoutParams lp = contentView.getChildAt(0).getLayoutParams();
      if (w == 0) {
        lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
      } else {
        lp.width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, w, metrics);
      }
      if (h == 0) {
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
      } else {
        lp.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, h, metrics);
      }
    }
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // Reapplied on rotation so the tablet web login size matches the new orientation.
    if (!isNativeLogin() && FlipboardApplication.instance.isTablet()) {
      applyLayoutSize();
    }
  }

  /**
   * @return true if the redirect was handled
   */
  protected final boolean handleRedirect(String url, UserSession userSession) {
    URL u;
    try {
      // Recognised only when the path ends in success.html and the query contains NYT-S=. The
      // whole query is then forwarded to the nytimesCallback endpoint inside the web view. A
      // malformed URL is logged and reported as not handled.
      u = new URL(url);
      if (u.getPath().endsWith("success.html") && u.getQuery() != null && u.getQuery().contains("NYT-S=")) {
        String newURL = flipboardManager.buildUrl("/v1/users/nytimesCallback", userSession, "url", u.getQuery());
        webView.loadUrl(newURL);
        return true;
      }
    } catch (MalformedURLException e) {
      log.error(e);
    }
    return false;
  }

  protected final void onLoginSucceeded(final UserInfo result) {
    // The OK result is set before the section is resolved, so the caller sees success even if the
    // later section step fails.
    setResult(RESULT_OK);
    flipboardManager.resolveSection(serviceId, result, new LoginSuccessObserver(this));
  }

  private boolean hasDialog(String tag) {
    return (DialogFragment) getSupportFragmentManager().findFragmentByTag(tag) != null;
  }

  final void dismissDialog(String tag) {
    FlipboardManager.assertUiThread();
    DialogFragment dialog = (DialogFragment) getSupportFragmentManager().findFragmentByTag(tag);
    if (dialog != null) {
      dialog.dismiss();
    }
  }

  final void showLoadingDialog() {
    FlipboardManager.assertUiThread();
    if (resumed && !hasDialog("loading")) {
      ProgressDialog newFragment = new ProgressDialog();
      newFragment.setMessageRes(R.string.loading);
      newFragment.setListener(new LoadingDialogListener(this));
      newFragment.show(getSupportFragmentManager(), "loading");
    }

  }

  final void showError(String error) {
    FlipboardManager.assertUiThread();
    // Any error dialog already shown is dismissed first, so at most one is on screen.
    dismissDialog("error");
    DialogBuilder errorDialog = new DialogBuilder();
    errorDialog.setTitleRes(R.string.error_title);
    errorDialog.setMessageText(error);
    errorDialog.setNeutralButtonRes(R.string.dismiss_button);
    errorDialog.setListener(new ErrorDialogListener(this));
    errorDialog.show(getSupportFragmentManager(), "error");
  }

  final boolean isNativeLogin() {
    // webView is assigned only on the web path in onCreate.
    return webView == null;
  }

  @Override
  public void onBackPressed() {
    // In web login, a back press goes back in the page history when possible, at most once per 400
    // ms and not while an update is required. Example: two presses 200 ms apart step back once,
    // then close through the default back handling.
    if (webView != null) {
      long now = SystemClock.uptimeMillis();
      if (!flipboardManager.isUpdateRequired() && now - lastBackPressTime >= 400) {
        lastBackPressTime = now;

        if (webView.canGoBack()) {
          webView.goBack();
          return;
        }
      }
    }

    super.onBackPressed();
  }
}
