package flipboard.util;

/**
 * How a video item is played. usageName is the name usage events report.
 */
public enum VideoType {
    /** In the app's own YouTube player. */
    YOUTUBE_API("youtube-api"),
    /** In the YouTube app. */
    YOUTUBE_APP("youtube-app"),
    /** A video file played by the platform's player. */
    H264("h264"),
    /** The item's embed HTML, in a web view. */
    EMBED("embed"),
    /** Any other video page, in the browser. */
    WEB("webview");

    public final String usageName;

    VideoType(String usageName) {
        this.usageName = usageName;
    }
}
