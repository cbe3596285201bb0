/*
 * Playback states an audio item view can show on the timeline.
 */
package flipboard.gui.item;

enum PlaybackState {
    PLAYING, STOPPED, BUFFERING
}
