// Stand-in for the YouTube Android Player API's player (renamed f in the app's build).
// a(int): add a fullscreen control flag; a(h): set the fullscreen listener; a(String): load a
// video by id and play it; a(): release; b(): pause; c(): whether it is playing.
package com.google.android.youtube.player;

public interface f {
    void a(int flag);

    void a(h listener);

    void a(String videoId);

    void a();

    void b();

    boolean c();
}
