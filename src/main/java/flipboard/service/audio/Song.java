package flipboard.service.audio;

/**
 * One audio track: what the notification and lock screen show and the stream to play.
 */
public final class Song {
    public final String title;
    public final String artist;
    public final String url;
    public String itemId;
    public String description;

    public Song(String title, String artist, String url) {
        this.title = title;
        this.artist = artist;
        this.url = url;
    }

    @Override
    public String toString() {
        return "Song[" + title + ", " + artist + ", " + url + "]";
    }
}
