/*
 * Messages the player service sends to AudioManager2, which maps each one to an AudioEvent.
 */
package flipboard.service.audio;

public enum ServiceMessage {
    PLAYERSTATE_CHANGED,
    PLAYER_ERROR,
    SONG_CHANGED,
    STOP_SERVICE,
}
