package com.obrorix.adsdks.ima;

/**
 * A video player that tells its callbacks what playback does.
 */
public interface IMAVideoPlayer {

    interface PlayerCallback {
        void onPlay();

        void onPause();

        void onResume();

        void onError();

        void onCompleted();
    }

    void play();

    void addPlayerCallback(PlayerCallback callback);
}
