package flipboard.service.audio;

/**
 * States of the media player.
 */
public enum PlayerState {
    CREATED,
    EMPTY,
    PREPARED,
    STARTED,
    PAUSED,
    STOPPED,
    ERROR
}
