package flipboard.service.audio;

/**
 * What the audio player is doing, as the controls show it.
 */
public enum AudioState {
    PLAYING,
    NOT_PLAYING,
    BUFFERING
}
