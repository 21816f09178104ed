/*
 * A black full-size container that serves as MediaPlayer's completion, error and prepared listener
 * for the VideoView held in mVideoView. A non-cancelable "Loading..." dialog is created here and
 * dismissed once the player is prepared, and playback then starts. Completion or error leads to
 * closeVideo, which stops playback and sends the hosting activity back.
 */
package com.brameno.ad.sdk.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.brameno.ad.sdk.BrameNoAdActivity;

public final class AdVideoView extends FrameLayout implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener {
	public VideoView mVideoView = null;
	public MediaController mMediaController = null;
	public int position = 0;
	public Context mContext = null;
    public String mUrl = "";
    public ProgressDialog dialog;

	public AdVideoView(Context context,String url) {
		super(context);
		mContext = context;
        mUrl = url;
		// MATCH_PARENT in both directions, so the black background fills whatever the parent gives
		// it.
		RelativeLayout.LayoutParams rLayout = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		this.setBackgroundColor(Color.BLACK);
		this.setLayoutParams(rLayout);

        dialog = new ProgressDialog(context);
        dialog.setMessage("Loading...");
        dialog.setCancelable(false);



	}
	/**
	 * The context must be a BrameNoAdActivity, or the cast throws. mVideoView must be assigned
	 * before any player callback arrives. The dialog is dismissed before playback stops and the
	 * activity goes back.
	 */
	private void closeVideo(){
        BrameNoAdActivity activity = (BrameNoAdActivity)this.getContext();
        if(activity != null){

            if (dialog != null)
                dialog.dismiss();
            mVideoView.stopPlayback();

            activity.onBackPressed();
        }
	}

	@Override
	public final void onCompletion(MediaPlayer player) {
		closeVideo();
	}

	@Override
	public final boolean onError(MediaPlayer player, int what, int extra) {
		// Returning false after closing lets MediaPlayer go on to call the completion listener as
		// well.
		closeVideo();

		return false;
	}
	@Override
	public final void onPrepared(MediaPlayer player) {
        dialog.dismiss();
		// start is only called once the player reports it is prepared, and focus goes to the video
		// view after that.
		mVideoView.start();
		mVideoView.requestFocus();
	}
}
