package flipboard.util;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.google.android.youtube.player.j;

import flipboard.activities.YouTubePlayerActivity;
import flipboard.app.FlipboardApplication;

/**
 * Chooses how YouTube videos are played and makes the in-app player.
 */
public final class YouTubeHelper {
    public static final Log log = Log.getLog("youtube");

    /** Mode: open the video with a vnd.youtube intent. */
    public static final int MODE_APP = 1;
    /** Mode: play the video in YouTubePlayerActivity. */
    public static final int MODE_PLAYER = 2;

    private static final String YOUTUBE_PACKAGE = "com.google.android.youtube";

    private YouTubeHelper() {
    }

    /** The in-app player needs the YouTube app's player service. */
    public static boolean isPlayerAvailable() {
        try {
            FlipboardApplication.instance.getPackageManager().getPackageInfo(YOUTUBE_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** MODE_PLAYER, MODE_APP, or 0 when neither can play (the caller then opens the URL). */
    public static int getYouTubeMode() {
        if (isPlayerAvailable()) {
            return MODE_PLAYER;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube://"));
        if (AndroidUtil.canHandleIntent(FlipboardApplication.instance, intent)) {
            return MODE_APP;
        }
        return 0;
    }

    /** A player fragment that reports to the activity once it is ready. */
    public static j createFragment(YouTubePlayerActivity activity) {
        j fragment = new j();
        fragment.a((com.google.android.youtube.player.g) activity);
        return fragment;
    }
}
