/*
 * Decides how a video item is played and starts VideoActivity for it. getVideoType picks the
 * player from the item's service, host, embed code and URL, and open builds the intent from that
 * choice: the "uri" extra, the embed HTML for embedded videos, the usage name and the partner id.
 * Both methods take the URL through getVideoUrl, so they judge the same address.
 */
package flipboard.util;

import android.content.Intent;
import android.net.Uri;

import flipboard.activities.DetailTabletActivity;
import flipboard.activities.FlipboardActivity;
import flipboard.activities.VideoActivity;
import flipboard.model.FeedItem;

/**
 * Video items: how they are played and opening them in VideoActivity.
 */
public final class ItemUtil {
    private ItemUtil() {
    }

    /**
     * The YouTube test comes first, so a YouTube item that also has embed code still follows the
     * YouTube mode. Its host matches "youtube.com" or any subdomain such as "m.youtube.com", but
     * not "notyoutube.com". With no URL the host is "", and only the item's service can mark it as
     * YouTube.
     */
    public static VideoType getVideoType(FeedItem item) {
        String url = getVideoUrl(item);
        String host = url != null ? DateFormatter.extractDomain(url) : "";
        if ("youtube".equals(item.service) || host.equals("youtube.com") || host.endsWith(".youtube.com")) {
            switch (YouTubeHelper.getYouTubeMode()) {
            case YouTubeHelper.MODE_PLAYER:
                return VideoType.YOUTUBE_API;
            case YouTubeHelper.MODE_APP:
                return VideoType.YOUTUBE_APP;
            // Any YouTube mode other than player or app falls back to the web page.
            default:
                return VideoType.WEB;
            }
        }
        if (item.embedCode != null) {
            return VideoType.EMBED;
        }
        if (url != null && isVideoFile(url)) {
            return VideoType.H264;
        }
        return VideoType.WEB;
    }

    public static String getVideoTypeName(VideoType type) {
        return type.usageName;
    }

    public static VideoType getVideoSource(FeedItem item) {
        return getVideoType(item);
    }

    public static String getVideoSourceName(VideoType type) {
        return getVideoTypeName(type);
    }

    public static void openVideo(DetailTabletActivity activity, FeedItem item) {
        open(activity, item);
    }

    /**
     * Starts VideoActivity for the item. Its "uri" extra is flvideo://h264?url=... for video files
     * and flvideo://video?url=... otherwise; VideoActivity decodes the url parameter twice.
     */
    public static void open(FlipboardActivity activity, FeedItem item) {
        String url = getVideoUrl(item);
        if (url == null) {
            Log.main.warning("video item without a video url: %s", item);
            return;
        }
        VideoType type = getVideoType(item);
        String player = type == VideoType.H264 ? "h264" : "video";
        Intent intent = new Intent(activity, VideoActivity.class);
        // The URL is encoded twice, so "a b" becomes "a%20b" and then "a%2520b" inside the flvideo
        // URI.
        intent.putExtra("uri", Uri.parse("flvideo://" + player + "?url=" + Uri.encode(Uri.encode(url))));
        if (type == VideoType.EMBED) {
            intent.putExtra("videoEmbedHTML", item.embedCode);
        }
        intent.putExtra("usageVideoType", type.usageName);
        intent.putExtra("partnerID", item.getPartnerId());
        activity.startActivity(intent);
    }

    /**
     * videoUrl wins over sourceURL; the result is null only when both are null, which open reports
     * as a warning.
     */
    private static String getVideoUrl(FeedItem item) {
        return item.videoUrl != null ? item.videoUrl : item.sourceURL;
    }

    private static boolean isVideoFile(String url) {
        String path = Uri.parse(url).getPath();
        // Because && binds tighter than ||, any URL containing "html5" counts as a video file,
        // even when it has no path or a different extension.
        return path != null && (path.endsWith(".mp4") || path.endsWith(".m4v") || path.endsWith(".3gp")) || url.contains("html5");
    }
}
