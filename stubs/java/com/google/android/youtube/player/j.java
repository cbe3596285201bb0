// Stand-in for the YouTube Android Player API's player fragment (renamed j in the app's build;
// a support-library Fragment). The real player is not available here: this plain stand-in shows a
// black view with the video id, keeps the playing state, and hands itself to the init listener
// given with a(g) once its activity is created.
package com.google.android.youtube.player;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class j extends Fragment implements f {
    private g initListener;
    private h fullscreenListener;
    private TextView view;
    private String videoId;
    private boolean playing;
    private int controlFlags;

    /** Initializes the player; the listener gets it once the fragment's activity is created. */
    public void a(g listener) {
        this.initListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = new TextView(inflater.getContext());
        view.setBackgroundColor(Color.BLACK);
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        showState();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (initListener != null) {
            initListener.a(this, savedInstanceState != null);
        }
    }

    public void a(int flag) {
        controlFlags |= flag;
    }

    public void a(h listener) {
        fullscreenListener = listener;
    }

    public void a(String videoId) {
        this.videoId = videoId;
        playing = true;
        showState();
    }

    public void a() {
        playing = false;
        initListener = null;
        fullscreenListener = null;
    }

    public void b() {
        playing = false;
        showState();
    }

    public boolean c() {
        return playing;
    }

    private void showState() {
        if (view != null) {
            view.setText(videoId == null ? "" : (playing ? "\u25B6 " : "\u2016 ") + videoId);
        }
    }
}
