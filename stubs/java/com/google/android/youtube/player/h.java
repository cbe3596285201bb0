// Stand-in for the YouTube Android Player API's fullscreen listener (renamed h in the app's
// build): a_(isFullscreen).
package com.google.android.youtube.player;

public interface h {
    void a_(boolean isFullscreen);
}
