/*
 * Stand-in for YuMe's SDK (an ad service's SDK, not served here). It fetches the domain's ad from
 * the ad server's stand-in (network "yume") at init and after each shown ad; ShowAd plays the
 * ad's video in the given layout. Events: INIT_SUCCESS once the first fetch has answered, then
 * AD_READY_TO_PLAY or AD_NOT_READY; AD_PLAYING and AD_COMPLETED (also when the video fails); Back
 * stops the ad: AD_STOPPED, AD_COMPLETED.
 */
package com.yume.android.sdk;

import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.VideoView;

import adserver.StandInAd;

import java.util.function.Consumer;

import org.json.JSONObject;

public class YuMeSDKInterfaceImpl implements YuMeSDKInterface {
	private YuMeAdParams params;
	private YuMeAppInterface app;
	private JSONObject ad;
	private VideoView playing;

	@Override
	public void YuMeSDK_Init(YuMeAdParams params, YuMeAppInterface app) throws YuMeException {
		if (params.domainId == null || params.domainId.isEmpty())
			throw new YuMeException("No domain id");
		this.params = params;
		prefetch(app);
	}

	private void prefetch(final YuMeAppInterface initializing) {
		StandInAd.load("yume", params.domainId, new Consumer<JSONObject>() {
			@Override
			public void accept(JSONObject loaded) {
				ad = loaded;
				if (initializing != null) {
					app = initializing;
					app.YuMeApp_EventListener(params.eAdBlockType, YuMeAdEvent.INIT_SUCCESS, YuMeAdStatus.NONE);
				}
				app.YuMeApp_EventListener(params.eAdBlockType, ad != null ? YuMeAdEvent.AD_READY_TO_PLAY : YuMeAdEvent.AD_NOT_READY,
						ad != null ? YuMeAdStatus.NONE : YuMeAdStatus.REQUEST_FAILED);
			}
		});
	}

	@Override
	public boolean YuMeSDK_IsAdAvailable() throws YuMeException {
		if (app == null)
			throw new YuMeException("Not initialized");
		return ad != null;
	}

	@Override
	public void YuMeSDK_ShowAd(FrameLayout layout) throws YuMeException {
		if (ad == null)
			throw new YuMeException("No prefetched ad");
		playing = new VideoView(layout.getContext());
		playing.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				end(false);
			}
		});
		playing.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				end(false);
				return true;
			}
		});
		layout.addView(playing, new FrameLayout.LayoutParams(-1, -1, Gravity.CENTER));
		playing.setVideoURI(Uri.parse(ad.optString("video")));
		playing.start();
		ad = null;
		app.YuMeApp_EventListener(params.eAdBlockType, YuMeAdEvent.AD_PLAYING, YuMeAdStatus.NONE);
	}

	private void end(boolean stopped) {
		if (playing == null)
			return;
		playing.stopPlayback();
		((FrameLayout) playing.getParent()).removeView(playing);
		playing = null;
		if (stopped)
			app.YuMeApp_EventListener(params.eAdBlockType, YuMeAdEvent.AD_STOPPED, YuMeAdStatus.NONE);
		app.YuMeApp_EventListener(params.eAdBlockType, YuMeAdEvent.AD_COMPLETED, YuMeAdStatus.NONE);
		prefetch(null);
	}

	@Override
	public void YuMeSDK_BackKeyPressed() throws YuMeException {
		end(true);
	}

	@Override
	public void YuMeSDK_StopAd() throws YuMeException {
		end(true);
	}

	@Override
	public void YuMeSDK_DeInit() throws YuMeException {
		end(true);
		app = null;
	}

	@Override
	public String YuMeSDK_GetVersion() throws YuMeException {
		return "stand-in";
	}
}
