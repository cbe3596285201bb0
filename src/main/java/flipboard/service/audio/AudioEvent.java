package flipboard.service.audio;

/**
 * Events sent to the observers of AudioManager2.
 */
public enum AudioEvent {
    AUDIO_BECAME_ACTIVE,
    AUDIO_BECAME_INACTIVE,
    PLAYERSTATE_CHANGED,
    SONG_CHANGED,
    PLAYER_ERROR,
    MEDIAPLAYERSERVICE_UNREACHABLE
}
