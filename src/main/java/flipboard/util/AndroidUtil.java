package flipboard.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import flipboard.app.DrawableRes;
import flipboard.app.FlipboardApplication;
import flipboard.gui.ViewStateListener;
import flipboard.gui.actionbar.DisplayMode;
import flipboard.model.ConfigService;
import flipboard.service.FlipboardUrlHandler;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Helpers for views, screens, intents, icons and the device.
 */
public final class AndroidUtil {
    /** The screen's metrics, set by FlipboardManager at start. */
    public static DisplayMetrics displayMetrics;

    /** An "@name" mention of a user (letters, digits and underscores), not part of an e-mail address. */
    public static final Pattern MENTION_PATTERN = Pattern.compile("(?<![A-Za-z0-9_@.])@[A-Za-z0-9_]+");

    private static final Log log = Log.getLog("android");

    private AndroidUtil() {
    }

    // ---- views

    /** Sets the visibility only when it changes. */
    public static void setVisibility(View view, int visibility) {
        if (view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }

    public static void setText(TextView view, CharSequence text) {
        view.setText(text);
    }

    /**
     * Tells a flip page how far it is from the current page (offset 0 is the current page, -1 the
     * one before): every ViewStateListener in the page gets onStateChanged(flag, offset). A
     * listener is told for its whole subtree, so the walk does not go below it.
     */
    public static void setPageOffset(View view, boolean flag, int offset) {
        if (view instanceof ViewStateListener) {
            ((ViewStateListener) view).onStateChanged(flag, offset);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setPageOffset(group.getChildAt(i), flag, offset);
            }
        }
    }

    public static void animateVisibility(View view, boolean flag, int offset) {
        setPageOffset(view, flag, offset);
    }

    /**
     * Whether a page told its state by setPageOffset should show its content: the current page
     * always, its neighbours while the flag is set.
     */
    public static boolean isPageActive(boolean flag, int offset) {
        return offset == 0 || (flag && offset >= -1 && offset <= 1);
    }

    public static boolean isOnScreen(boolean flag, int offset) {
        return isPageActive(flag, offset);
    }

    public static boolean isViewVisible(boolean flag, int offset) {
        return isPageActive(flag, offset);
    }

    /** Calls callback.call(view) for every view of viewClass in the tree under root. */
    public static void addLoadListener(ViewGroup root, Class<?> viewClass, ActivityCallback callback) {
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (viewClass.isInstance(child)) {
                callback.call(child);
            }
            if (child instanceof ViewGroup) {
                addLoadListener((ViewGroup) child, viewClass, callback);
            }
        }
    }

    /**
     * Lays the view out in target and slides it there over duration ms: from where it was, or,
     * for a view never laid out, from target moved by (offset.left, offset.top).
     */
    public static void animateLayout(View view, Rect target, int duration, Rect offset) {
        int fromX;
        int fromY;
        if (view.getWidth() > 0 || view.getHeight() > 0) {
            fromX = view.getLeft() - target.left;
            fromY = view.getTop() - target.top;
        } else {
            fromX = offset.left;
            fromY = offset.top;
        }
        view.layout(target.left, target.top, target.right, target.bottom);
        if (fromX != 0 || fromY != 0) {
            TranslateAnimation animation = new TranslateAnimation(fromX, 0, fromY, 0);
            animation.setDuration(duration);
            view.startAnimation(animation);
        }
    }

    public static boolean isHardwareAccelerated(View view) {
        return view.isHardwareAccelerated();
    }

    public static boolean isVisible(View view) {
        return view.isShown();
    }

    public static boolean containsChild(ViewGroup group, View view) {
        for (ViewParent parent = view.getParent(); parent != null; parent = parent.getParent()) {
            if (parent == group) {
                return true;
            }
        }
        return false;
    }

    /** Whether the event's screen position lies inside the view. */
    public static boolean isEventInView(MotionEvent event, View view) {
        int[] location = getLocation(view);
        float x = event.getRawX();
        float y = event.getRawY();
        return x >= location[0] && x < location[0] + view.getWidth() && y >= location[1] && y < location[1] + view.getHeight();
    }

    public static boolean isEventInside(MotionEvent event, View view) {
        return isEventInView(event, view);
    }

    /** The view's top-left corner on the screen. */
    public static int[] getLocation(View view) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return location;
    }

    public static int[] getLocationOnScreen(View view) {
        return getLocation(view);
    }

    public static int[] getViewLocation(View view) {
        return getLocation(view);
    }

    public static int[] getScreenLocation(View view) {
        return getLocation(view);
    }

    public static int[] getLocationInWindow(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        return location;
    }

    public static void configurePaint(Paint paint) {
        paint.setFlags(paint.getFlags() | Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
    }

    public static void setupPaint(Paint paint) {
        configurePaint(paint);
    }

    // ---- screen

    public static int dpToPx(int dp, Context context) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    private static DisplayMetrics metrics() {
        return displayMetrics != null ? displayMetrics : Resources.getSystem().getDisplayMetrics();
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }

    public static int getDisplayWidth() {
        return getScreenWidth();
    }

    public static int getDisplayHeight() {
        return getScreenHeight();
    }

    public static Point getDisplaySize(Activity activity) {
        Point size = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(size);
        return size;
    }

    public static Point getScreenSize(Activity activity) {
        return getDisplaySize(activity);
    }

    public static int getStatusBarHeight(Activity activity) {
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        if (frame.top > 0) {
            return frame.top;
        }
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id != 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }

    public static int bytesPerPixel(Bitmap.Config config) {
        if (config == null) {
            return 4;
        }
        switch (config) {
        case ALPHA_8:
            return 1;
        case RGB_565:
        case ARGB_4444:
            return 2;
        case RGBA_F16:
            return 8;
        default:
            return 4;
        }
    }

    // ---- intents and links

    /** Whether some activity can take the intent. */
    public static boolean canHandleIntent(Context context, Intent intent) {
        return !context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }

    public static boolean canResolveIntent(Context context, Intent intent) {
        return canHandleIntent(context, intent);
    }

    public static boolean isIntentAvailable(Context context, Intent intent) {
        return canHandleIntent(context, intent);
    }

    /** Opens the URL in the app that takes it (the browser for web pages). */
    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            log.warning("no app to open %s", url);
        }
    }

    /** Opens a link to the app's own content ("flipboard:" URLs) in the app, others as openUrl. */
    public static void openInternalUrl(Context context, String url) {
        if (url.startsWith("flipboard:") && FlipboardUrlHandler.handleUrl(context, Uri.parse(url))) {
            return;
        }
        openUrl(context, url);
    }

    /** The file path of a picked image (content: or file: URI), or null. */
    public static String getPathFromUri(Uri uri, Activity activity) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = activity.getContentResolver().query(uri, projection, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            return column >= 0 && cursor.moveToFirst() ? cursor.getString(column) : null;
        } finally {
            cursor.close();
        }
    }

    // ---- icons

    /** A drawable of the app by name, or fallback when there is none. */
    private static int drawable(String name, int fallback) {
        Context context = FlipboardApplication.instance;
        int id = name == null || context == null ? 0 : context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        return id != 0 ? id : fallback;
    }

    private static String suffix(DisplayMode mode) {
        if (mode == DisplayMode.GREY) {
            return "_grey";
        }
        if (mode == DisplayMode.INVERTED) {
            return "_inverted";
        }
        return "";
    }

    /** The service's icon (its drawer icon). */
    public static int getServiceIcon(ConfigService service) {
        return drawable(service.getIconName(), DrawableRes.social_action_icon);
    }

    /** The service's icon, in white for dark bars. */
    public static int getServiceIcon(ConfigService service, boolean white) {
        String name = service.getIconName();
        return white && name != null ? drawable(name + "_white", getServiceIcon(service)) : getServiceIcon(service);
    }

    public static int getShareIconResource(ConfigService service, boolean white) {
        return drawable("ic_share_" + service.id + (white ? "_white" : ""), white ? DrawableRes.ic_share_white : DrawableRes.ic_share);
    }

    public static int getActionIcon(ConfigService service, boolean white) {
        return drawable("action_" + service.id + (white ? "_white" : ""), DrawableRes.social_action_icon);
    }

    public static int getImageIcon(ConfigService service, DisplayMode mode) {
        return drawable("image_" + service.id + suffix(mode), DrawableRes.social_action_icon);
    }

    /** The like button of the service's kind of like (like, favorite, star, plusOne). */
    public static int getLikeIcon(ConfigService service, DisplayMode mode) {
        String kind = service.likeType != null ? service.likeType.toLowerCase(Locale.US) : "like";
        return drawable(kind + "_button" + suffix(mode), DrawableRes.social_action_icon);
    }

    // ---- device and app

    /** The device's ANDROID_ID, or an id made once and kept, where the device has none. */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // a value many devices of one model shared
        if (id != null && id.length() > 0 && !id.equals("9774d56d682e549c")) {
            return id;
        }
        SharedPreferences prefs = context.getSharedPreferences("device", Context.MODE_PRIVATE);
        id = prefs.getString("device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("device_id", id).commit();
        }
        return id;
    }

    /** When the app's code was built, as "yyyy-MM-dd HH:mm, Z", or "unknown". */
    public static String getBuildDate(Context context) {
        try {
            ZipFile apk = new ZipFile(context.getPackageCodePath());
            try {
                ZipEntry dex = apk.getEntry("classes.dex");
                if (dex != null && dex.getTime() > 0) {
                    return new SimpleDateFormat("yyyy-MM-dd HH:mm, Z", Locale.US).format(new Date(dex.getTime()));
                }
            } finally {
                apk.close();
            }
        } catch (Exception e) {
            log.warning("no build date: %s", e);
        }
        return "unknown";
    }

    public static boolean isDebuggable(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isNetworkUnavailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager != null ? manager.getActiveNetworkInfo() : null;
        return network == null || !network.isConnected();
    }

    /** Total size of a file, or of all files under a folder. */
    public static long sizeOf(File file) {
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    /**
     * The better of two fixes: a missing one loses; one more than two minutes newer wins; else the
     * more accurate one, the newer on a tie.
     */
    public static Location betterLocation(Location a, Location b) {
        if (a == null) {
            return b;
        }
        if (b == null) {
            return a;
        }
        long timeDelta = a.getTime() - b.getTime();
        if (timeDelta > 2 * 60 * 1000) {
            return a;
        }
        if (timeDelta < -2 * 60 * 1000) {
            return b;
        }
        if (a.getAccuracy() != b.getAccuracy()) {
            return a.getAccuracy() < b.getAccuracy() ? a : b;
        }
        return timeDelta >= 0 ? a : b;
    }
}
