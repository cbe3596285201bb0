// Stand-in for the YouTube Android Player API's initialization listener (renamed g in the app's
// build): a(c) on failure, a(f, wasRestored) with the ready player on success.
package com.google.android.youtube.player;

public interface g {
    void a(c result);

    void a(f player, boolean wasRestored);
}
