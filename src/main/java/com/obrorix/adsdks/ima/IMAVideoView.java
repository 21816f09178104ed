/*
 * Wraps VideoView so that play, start, pause, completion and errors reach every registered
 * PlayerCallback. A paused flag set by pause makes the next start report onResume instead of
 * onPlay. Each notification loops over a copy of the list, so a callback may add callbacks while
 * it is being notified.
 */
package com.obrorix.adsdks.ima;

import android.content.Context;
import android.media.MediaPlayer;
import android.widget.VideoView;

import java.util.ArrayList;
import java.util.List;

/**
 * The VideoView that plays IMA's ads: play starts or resumes it, and the callbacks hear it.
 */
public class IMAVideoView extends VideoView implements IMAVideoPlayer {

    /**
     * Callbacks are never removed, and each is notified in the order it was added.
     */
    private final List<PlayerCallback> callbacks = new ArrayList<PlayerCallback>(1);
    private boolean paused;

    public IMAVideoView(Context context) {
        super(context);
        setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                for (PlayerCallback callback : new ArrayList<PlayerCallback>(callbacks))
                    callback.onCompleted();
            }
        });
        setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                for (PlayerCallback callback : new ArrayList<PlayerCallback>(callbacks))
                    callback.onError();
                // Returning true marks the error as handled, so VideoView does not also call the
                // completion listener.
                return true;
            }
        });
    }

    @Override
    public void play() {
        start();
    }

    @Override
    public void start() {
        super.start();
        for (PlayerCallback callback : new ArrayList<PlayerCallback>(callbacks)) {
            if (paused)
                callback.onResume();
            else
                callback.onPlay();
        }
        // The flag is cleared only after every callback has been told, so all of them see the same
        // state.
        paused = false;
    }

    @Override
    public void pause() {
        super.pause();
        paused = true;
        for (PlayerCallback callback : new ArrayList<PlayerCallback>(callbacks))
            callback.onPause();
    }

    @Override
    public void addPlayerCallback(PlayerCallback callback) {
        callbacks.add(callback);
    }
}
