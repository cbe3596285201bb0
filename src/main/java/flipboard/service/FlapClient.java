/*
 * Builds Flap server URLs and creates the request and task objects that talk to the server. A URL
 * starts from baseUrl, which the constructor reads from preferences and BaseUrlListener keeps
 * current. A query of user, device, version and locale fields follows, then any name and value
 * pairs added by appendParams. Version number, version name and device info are computed on first
 * use and cached. Requests go through executeRequest on one shared HttpContext. pendingTasks holds
 * queued FeedUpdateTask objects, which cancelRequests removes through a posted task.
 */
package flipboard.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import flipboard.activities.SettingsActivity;
import flipboard.app.FlipboardApplication;
import flipboard.io.Connectivity;
import flipboard.model.ConfigService;
import flipboard.model.FeedItem;
import flipboard.model.UserState;
import flipboard.util.DateFormatter;
import flipboard.util.Log;
import flipboard.util.Strings;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.CookieStore;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

public class FlapClient {
  public static final Log log = Log.getLogger("flap");

  /**
   * These are the names that buildStaticFileUrl and getStaticFileCacheKey accept; both throw
   * IllegalArgumentException for any other name, and isStaticFile tests membership.
   */
  static final List STATIC_FILES = Arrays.asList("contentGuide.json", "services.json", "config.json",
      "dynamicStrings.json", "popularSearches.json", "hints.json", "externalLibraryFeeds.json");
  static final ByteArrayInputStream EMPTY_STREAM = new ByteArrayInputStream(new byte[0]);

  /**
   * Set once in the constructor: "apad" on tablets and "aphone" otherwise. It also starts the
   * device info string.
   */
  public final String deviceType;
  /**
   * The instance casts itself, so it must be a FlipboardManager or construction throws
   * ClassCastException. The cast gives access to prefs, the udid, the tracking uuid and
   * postToMain.
   */
  final FlipboardManager manager = (FlipboardManager) this;
  /**
   * This is the prefix for URLs from buildStaticFileUrl and the varargs buildUrl; the two-argument
   * buildUrl does not use it. setBaseUrl replaces it whenever the server_baseurl preference
   * changes.
   */
  String baseUrl;
  protected boolean audioEnabled;
  final CookieStore cookieStore;
  /**
   * When a cookie store was given, this context carries it into every executeRequest call, so
   * cookies persist across requests.
   */
  final HttpContext httpContext;
  final Context context;
  public String sessionId;
  /**
   * Holds queued FeedUpdateTask objects; CancelRequestsTask synchronizes on this list while it
   * removes and cancels entries.
   */
  final List pendingTasks;
  /**
   * Lazy caches for getVersionNumber, getVersionName and getDeviceInfo; null means the value has
   * not been computed yet.
   */
  private String versionNumber;
  private String versionName;
  private String deviceInfo;
  int threadCounter;
  public String countryCode;
  /**
   * Kept in a field because SharedPreferences holds only a weak reference to registered listeners.
   * Without it the listener could be collected and baseUrl would stop following the preference.
   */
  private BaseUrlListener baseUrlListener;

  /** Builds the URL of one of the {@link #STATIC_FILES}. */
  String buildStaticFileUrl(String fileName, UserSession user, Object... params) {
    if (!STATIC_FILES.contains(fileName)) {
      throw new IllegalArgumentException("flap static files must be one of Flap.{SECTIONS,SERVICES,CONFIG,POPULAR_SEARCHES}_JSON");
    }
    // Example: "<baseUrl>/v1/static/config.json?ver=...&userid=0&...", followed by any extra
    // params and then the flipster and variant flags.
    StringBuilder sb = new StringBuilder(128).append(baseUrl).append("/v1/static/").append(fileName);
    // With no session the userid is "0"; otherwise it is the session's uid.
    String userId = String.valueOf(user == null ? (Object) Integer.valueOf(0) : (Object) user.uid);
    SharedPreferences prefs = manager.prefs;
    Locale locale = Locale.getDefault();
    String language = locale.getLanguage();
    String localeString = locale.toString();
    String lang = localeCode(language, localeString);
    // locale_cg always carries the content_guide_locale preference, which defaults to the device
    // locale. For contentGuide.json, that preference and content_guide_language also replace lang
    // and locale.
    String contentGuideLocale = prefs.getString("content_guide_locale", localeString);
    if (fileName == "contentGuide.json") {
      lang = prefs.getString("content_guide_language", lang);
      localeString = contentGuideLocale;
    }
    // screensize is printed with one decimal, for example 9.7. The device info is passed through
    // DateFormatter.encode before it is inserted.
    return appendParams(sb.append(Strings.format("?ver=%s&userid=%s&udid=%s&tuuid=%s&device=%s&lang=%s&locale=%s&screensize=%.1f&locale_cg=%s",
        getVersionNumber(), userId, manager.getUdid(), manager.getTrackingUuid(), DateFormatter.encode(getDeviceInfo()), lang, localeString,
        FlipboardApplication.instance.getScreenDiagonalInches(), contentGuideLocale)), params);
  }

  HttpResponse executeRequest(HttpRequest request) throws java.io.IOException {
    // Every request goes through the Connectivity singleton with the shared httpContext.
    return Connectivity.instance.execute(request, httpContext, true);
  }

  FlapClient(Context context, CookieStore cookies) {
    this.pendingTasks = new ArrayList();
    this.cookieStore = cookies;
    this.context = context;
    this.deviceType = FlipboardApplication.instance.isTablet() ? "apad" : "aphone";
    // Audio defaults to enabled, and the server URL defaults to SettingsActivity.defaultServerUrl;
    // the listener is registered on this same preferences object.
    SharedPreferences prefs = context.getSharedPreferences("flipboard_settings", Context.MODE_PRIVATE);
    baseUrl = prefs.getString("server_baseurl", SettingsActivity.defaultServerUrl);
    audioEnabled = prefs.getBoolean("enable_audio", true);
    baseUrlListener = new BaseUrlListener(this);
    prefs.registerOnSharedPreferenceChangeListener(baseUrlListener);
    HttpContext c = httpContext = new BasicHttpContext();
    if (cookies != null) {
      c.setAttribute(ClientContext.COOKIE_STORE, cookies);
    }
  }

  private String getDeviceInfo() {
    String devicInfo = this.deviceInfo;
    if (devicInfo == null) {
      // Example: a phone on SDK level 19 gives "aphone-<manufacturer>-<model>-19", which is then
      // cached in deviceInfo.
      devicInfo = Strings.format("%s-%s-%s-%s", deviceType, Build.MANUFACTURER, Build.MODEL, Build.VERSION.SDK_INT);
      this.deviceInfo = devicInfo;
    }
    return devicInfo;
  }

  public final String getVersionNumber() {
    if (versionNumber == null) {
      String baseVersion;
      PackageInfo packageInfo = null;
      try {
        packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
      } catch (PackageManager.NameNotFoundException e) {
        Log.errorLogger.warn(e);
      }
      if (packageInfo != null) {
        baseVersion = packageInfo.versionName;
        // Cuts the version name at its first space (character code 32), but only when that space
        // is not at index 0.
        int index = baseVersion.indexOf(32);
        if (index > 0) {
          baseVersion = baseVersion.substring(0, index);
        }
        // Example: versionName "2.0 beta" with versionCode 123 yields "2.0.123", which is cached.
        this.versionNumber = baseVersion + "." + packageInfo.versionCode;
      }
      else {
        Log.errorLogger.warn("unable to build version number. defaulting to %s", "1.8.4.0");
        // The fallback is returned without being stored, so the package lookup is tried again on
        // the next call.
        return "1.8.4.0";
      }
    }
    return versionNumber;
  }

  public final String getVersionName() {
    if (versionName == null) {
      String baseVersion;
      PackageInfo info = null;
      try {
        info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
      } catch (PackageManager.NameNotFoundException e) {
        Log.errorLogger.warn(e);
      }
      if (info != null) {
        baseVersion = info.versionName;
        int index = baseVersion.indexOf(32);
        if (index > 0) {
          baseVersion = baseVersion.substring(0, index);
        }
        // Uses the same trimming as getVersionNumber but adds no version code, so "2.0 beta"
        // becomes "2.0".
        versionName = "" + baseVersion;
      } else {
        Log.errorLogger.warn("unable to build version number. defaulting to %s", "1.8.4.0");
        // As in getVersionNumber, this fallback is not cached.
        return "1.8.4.0";
      }
    }
    return versionName;
  }

  public final void setBaseUrl(String n) {
    baseUrl = n;
  }

  public final String getUsageUpUrl() {
    // The Object[] argument selects the varargs buildUrl, so this URL has no extra params. Because
    // the user is null, userid is 0.
    return buildUrl("/v1/usage/up", null, new Object[0]);
  }

  public final String getLoginServicesUrl(UserSession user, String service) {
    return buildUrl("/v1/users/services", user, "loginService", service);
  }

  public final String getSubscribeUrl(UserSession user, String service) {
    // appendParams adds "&loginService=<service>&subscribe=true". The Boolean here is a value, not
    // a gate, because it follows a name.
    return buildUrl("/v1/users/services", user, "loginService", service, "subscribe", Boolean.TRUE);
  }

  public final LoginRequest login(UserSession user, ConfigService service, String username, String password, FlapCallback callback) {
    LoginRequest loginRequest = new LoginRequest(this, user, service);
    return loginRequest.login(username, password, callback);
  }

  public final FeedUpdateTask createFeedUpdateTask(UserSession user) {
    // Both overloads set urgent and notificationClick to false when they are not given.
    return createFeedUpdateTask(user, false, false);
  }

  public final FeedUpdateTask createFeedUpdateTask(UserSession user, boolean urgent) {
    return createFeedUpdateTask(user, urgent, false);
  }

  public final FeedUpdateTask createFeedUpdateTask(UserSession user, boolean urgent, boolean notificationClick) {
    // A null session throws IllegalArgumentException before any task is created.
    if (user == null) {
      throw new IllegalArgumentException("null user is not supported!");
    }
    return new FeedUpdateTask(this, user, urgent, notificationClick);
  }

  public CreateAccountTask createAccount(UserSession user, String username, String password, String email, String realName, String image, FlapCallback callback) {
    CreateAccountTask createAccountTask = new CreateAccountTask(this, user);
    return createAccountTask.configure(username, password, email, realName, image, callback);
  }

  public final StateRequest loadUserRevision(UserSession user, int revision, ResultCallback callback) {
    UserPageLoader userPageLoader = new UserPageLoader(this, user);
    return userPageLoader.loadRevision(revision, callback);
  }

  public final StateRequest loadUser(UserSession user, UserState userState, ResultCallback callback) {
    UserPageLoader userPageLoader = new UserPageLoader(this, user);
    return userPageLoader.loadForUser(userState, callback);
  }

  public final FetchUserInfoTask fetchUserInfo(UserSession user, int directoryCategoryIndex, ResultCallback callback) {
    return new FetchUserInfoTask(this, user).startFetch(directoryCategoryIndex, callback);
  }

  public final SearchRequest search(UserSession user, String query, SearchCallback callback) {
    return new SearchRequest(this, user).startSearch(query, callback);
  }

  public final LikeTask like(UserSession user, boolean liked, Section section, FeedItem item, ServiceCallback callback) {
    return new LikeTask(this, user, section, item).execute(liked, callback);
  }

  public final ReplyRequest reply(UserSession user, Section section, FeedItem item, String text, ServiceCallback callback) {
    return new ReplyRequest(this, user, section, item).startReply(text, callback);
  }

  public final FetchCommentaryTask fetchCommentary(UserSession user, List items, DataCallback callback) {
    return new FetchCommentaryTask(this, user).fetch(items, callback);
  }

  public final FetchActivityTask fetchActivity(UserSession user, List otherUsers, DataCallback callback) {
    return new FetchActivityTask(this, user).fetch(otherUsers, callback);
  }

  public final DownloadTask download(UserSession user, String url, File destination, FlapListener listener, boolean force) {
    return new DownloadTask(this, user).startDownload(url, destination, listener, force);
  }

  public final FollowUserTask followUser(UserSession user, FeedItem item, Section section, ServiceCallback callback) {
    return new FollowUserTask(this, user, section, item).execute(callback);
  }

  /**
   * Submit a new comment or reply for a post.
   * @param user             the current user.
   * @param oid              the id of the item shared with the comment, or null for a plain message.
   * @param message          the text for the comment or reply.
   * @param serviceName      the service to post to.
   * @param targets          the targets of the comment or reply.
   * @param url              the URL passed along with the comment.
   * @param callback         a callback for the status code.
   * @return a task handle for the request.
   */
  public ComposeTask compose(UserSession user, String oid, String message, String serviceName, List targets, String url, ServiceCallback callback) {
    ComposeTask commentPostTask = new ComposeTask(this, user, oid);
    return commentPostTask.compose(message, serviceName, targets, url, callback);
  }

  public final UploadImageTask uploadImage(UserSession user, String sectionId, File file, String postNoteText, long creatorId, int width, int height, ServiceCallback callback) {
    return new UploadImageTask(this, user).startUpload(sectionId, file, postNoteText, creatorId, width, height, callback);
  }

  public final ShareRequest share(UserSession user, Section section, FeedItem item, ServiceCallback callback) {
    return new ShareRequest(this, user, section, item).startShare(callback);
  }

  public final SourceMagazineRequest fetchSourceMagazine(UserSession user, String magazineId, ServiceCallback callback) {
    return new SourceMagazineRequest(this, user).startSourceMagazine(magazineId, callback);
  }

  public final void fetchPage(UserSession user, ConfigService service, String defaultTitle, ItemListener listener) {
    new PagedFetchRequest(this, user).startFetch(service.id, defaultTitle, listener);
  }

  public final ShareListsRequest fetchShareLists(UserSession user, ConfigService service, ItemListener listener) {
    return new ShareListsRequest(this, user).startShareLists(service, listener);
  }

  public final void markUnread(UserSession user, String sectionId, Collection items, ServiceCallback callback) {
    // An empty collection sends nothing, and callback is never called.
    if (items.size() > 0) {
      new MarkReadTask(this, user).markUnread(sectionId, items, callback);
    }
  }

  public final void flagItem(UserSession user, Section section, FeedItem item, String reason, ServiceCallback callback) {
    new FlagItemTask(this, user).configure(section.getSectionId(), item.id, item.sourceURL == null ? null : item.sourceURL, reason, callback);
  }

  public final void save(UserSession user, String sectionId, Section section, FeedItem item, ServiceCallback callback) {
    new SaveRequest(this, user).startSave(sectionId, section, item, callback);
  }

  public final void cancelRequests(UserSession user) {
    // This only posts the cancellation; matching tasks are removed later, when the posted
    // CancelRequestsTask runs.
    manager.postToMain(new CancelRequestsTask(this, user));
  }

  public final String buildUrl(String path, UserSession user) {
    FlipboardManager manager = this.manager;
    // Unlike the varargs overload, this builds a URL from the path alone, with no baseUrl, tuuid,
    // locale_cg or appendParams, so no flipster flag is added.
    StringBuilder sb = new StringBuilder(128).append(path);
    Locale locale = Locale.getDefault();
    String language = locale.getLanguage();
    String localeString = locale.toString();
    String lang = localeCode(language, localeString);
    sb.append(Strings.format("?udid=%s&ver=%s&device=%s&lang=%s&locale=%s&screensize=%.1f", manager.getUdid(), getVersionNumber(), DateFormatter.encode(getDeviceInfo()), lang, localeString, FlipboardApplication.instance.getScreenDiagonalInches()));
    // user must be non-null here. userid is added only when the session has a Flipboard account.
    if (!user.isFlipboardAccountMissing()) {
      sb.append("&userid=");
      sb.append(user.uid);
    }
    if (FlipboardManager.isChinaRelease) {
      sb.append("&variant=china");
    }
    return sb.toString();
  }

  public static String localeCode(String language, String localeString) {
    // Examples: zh_TW or zh_HK give "zh-Hant", zh_CN gives "zh-Hans", pt_PT gives "pt-PT", pt_BR
    // gives "pt", and en_US falls through to the plain language "en".
    return localeString.startsWith("zh") ? (localeString.equals("zh_TW") || localeString.equals("zh_HK") ? "zh-Hant" : "zh-Hans") : (localeString.startsWith("pt") ? (localeString.equals("pt_PT") ? "pt-PT" : "pt") : language);
  }

  public static boolean isStaticFile(String name) {
    return STATIC_FILES.contains(name);
  }

  public final String getStaticFileCacheKey(String fileName) {
    if (!isStaticFile(fileName)) {
      throw new IllegalArgumentException("flap static files must be one of Flap." + STATIC_FILES);
    }
    FlipboardManager manager = this.manager;
    SharedPreferences prefs = manager.prefs;
    Locale locale = Locale.getDefault();
    String language = locale.getLanguage();
    String localeString = locale.toString();
    String lang = localeCode(language, localeString);
    // For contentGuide.json the content guide preferences replace lang and locale, so its key
    // follows those preferences.
    if (fileName == "contentGuide.json") {
      lang = prefs.getString("content_guide_language", lang);
      localeString = prefs.getString("content_guide_locale", localeString);
    }
    // Example: "config.json-en-en_US-2.0.123". A new locale or app version gives a new key.
    return fileName + "-" + lang + "-" + localeString + "-" + getVersionNumber();
  }

  public final String buildUrl(String path, UserSession user, Object... params) {
    FlipboardManager manager = this.manager;
    SharedPreferences prefs = manager.prefs;
    Locale locale = Locale.getDefault();
    String language = locale.getLanguage();
    String localeString = locale.toString();
    String contentGuideLocale = prefs.getString("content_guide_locale", localeString);
    String lang = localeCode(language, localeString);
    // The user id appears twice, as the last path segment and as the userid query field, for
    // example "/v1/users/services/0?userid=0&...".
    StringBuilder sb = new StringBuilder(128).append(this.baseUrl).append(path).append("/");
    Object userId = String.valueOf(user == null ? (Object) Integer.valueOf(0) : (Object) user.uid);
    sb.append(userId);
    sb.append(Strings.format("?userid=%s&udid=%s&tuuid=%s&ver=%s&device=%s&lang=%s&locale=%s&screensize=%.1f&locale_cg=%s", userId, manager.getUdid(), manager.getTrackingUuid(), getVersionNumber(), DateFormatter.encode(getDeviceInfo()), lang, localeString, FlipboardApplication.instance.getScreenDiagonalInches(), contentGuideLocale));
    return appendParams(sb, params);
  }

  /**
   * Takes params two at a time as name and value and appends "&name=value" for each pair, with the
   * value passed through DateFormatter.encode. The flipster and china flags are added at the end.
   */
  private String appendParams(StringBuilder sb, Object... params) {
    int paramsIndex = 0;
    while (true) {
      if (paramsIndex >= params.length) {
        // The flags are appended only after every pair, so they always end the query.
        if (manager.flipsterEnabled) {
          sb.append("&flipster=1");
        }
        if (FlipboardManager.isChinaRelease) {
          sb.append("&variant=china");
        }
        return sb.toString();
      }
      // Names and values alternate; a Boolean before a name decides whether the entry is used
      Object paramName = params[paramsIndex++];
      // Example: {FALSE, "a", x} skips three slots and writes nothing, while {TRUE, "a", x} reads
      // "a" as the name and appends "&a=x".
      if (paramName instanceof Boolean) {
        if (Boolean.FALSE.equals(paramName)) {
          // Skips the gated name and the value that follows it.
          paramsIndex += 2;
          continue;
        }
        paramName = params[paramsIndex++];
      }
      Object paramValue = params[paramsIndex++];
      if (paramValue == null) {
        // Skip null values
      } else if (paramValue instanceof Object[]) {
        // Array and List values repeat the name once per element, so name "id" with {1, 2} gives
        // "&id=1&id=2", and an empty one adds nothing.
        for (Object obj : (Object[]) paramValue) {
          sb.append("&").append(paramName).append('=').append(DateFormatter.encode(obj.toString()));
        }
      } else if (paramValue instanceof List) {
        for (Object obj : (List) paramValue) {
          sb.append("&").append(paramName).append('=').append(DateFormatter.encode(obj.toString()));
        }
      } else {
        sb.append("&").append(paramName).append('=').append(DateFormatter.encode(paramValue.toString()));
      }
    }
  }
}
