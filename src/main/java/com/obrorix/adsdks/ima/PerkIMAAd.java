/*
 * Plays one IMA video ad on demand inside a layout the caller supplies. startAd stores the parent
 * view and callback in static fields and builds a transparent container holding an IMAVideoView.
 * It wraps that view in a VideoAdPlayer for the SDK to drive, and relays the view's playback
 * events back to the SDK's registered callbacks. It then requests ads. Once the AdsManager
 * arrives, its LOADED event attaches the container to the parent and starts playback on the UI
 * thread. A loader or manager error, or ALL_ADS_COMPLETED, removes the container and reports the
 * outcome through the callback. All state is static, so another startAd call overwrites the state
 * of the previous one.
 */
package com.obrorix.adsdks.ima;

import android.graphics.Color;
import android.widget.RelativeLayout;

import com.obrorix.CommercialBreakSDKActivity;
import com.obrorix.CommercialBreakSDKUtils;
import com.obrorix.adsdks.AdSDKCallback;
import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.ads.interactivemedia.v3.api.player.VideoProgressUpdate;

import java.util.ArrayList;
import java.util.List;

public class PerkIMAAd {
    /**
     * Transparent layout that the SDK renders into and that holds the video view; it is attached
     * to the parent only on LOADED, and finishAd sets it to null after removing it.
     */
    static RelativeLayout adContainer;
    static AdSDKCallback m_callback;

    static RelativeLayout m_parentView;

    private static IMAVideoView mVideoPlayer;
    /**
     * Becomes true when the SDK calls loadAd or playAd, and gates every relay of player events.
     * Nothing in this class resets it to false, and it survives across startAd calls.
     */
    private static boolean mIsAdDisplayed;
    /**
     * Holds the callbacks the SDK registers through addCallback. The list is static final, so it
     * outlives each startAd call.
     */
    private static final List<VideoAdPlayer.VideoAdPlayerCallback> mAdCallbacks =
            new ArrayList<>(1);

    private static VideoAdPlayer mVideoAdPlayer;
    private static ImaSdkFactory mSdkFactory;
    private static AdsLoader mAdsLoader;
    private static AdDisplayContainer mAdDisplayContainer;
    private static AdsManager mAdsManager;

    /**
     * The listeners are attached to the loader before requestAds, so the load result reaches
     * playLoadedAd or finishAd. The stored parent view and callback must stay valid until finishAd
     * runs.
     */
    public static void startAd(RelativeLayout parentView, String identifier, String url, AdSDKCallback callback) {
        m_parentView = parentView;
        m_callback = callback;
        CommercialBreakSDKUtils.cbsLog("IMAS Init");
        // Built from the parent's context but not attached yet, so nothing shows on screen until
        // an ad has loaded.
        adContainer = new RelativeLayout(m_parentView.getContext());
        adContainer.setBackgroundColor(Color.TRANSPARENT);
        mVideoPlayer = new IMAVideoView(adContainer.getContext());

        // Adapter through which the SDK controls the video view. The SDK loads a media URL with
        // loadAd and then calls playAd; resumeAd simply plays again.
        mVideoAdPlayer =
                new VideoAdPlayer() {
                    @Override
                    public void playAd() {
                        mIsAdDisplayed = true;
                        mVideoPlayer.play();
                    }

                    @Override
                    public void loadAd(String url) {
                        mIsAdDisplayed = true;
                        mVideoPlayer.setVideoPath(url);

                    }

                    @Override
                    public void stopAd() {
                        mVideoPlayer.stopPlayback();
                    }

                    @Override
                    public void pauseAd() {
                        mVideoPlayer.pause();
                    }

                    @Override
                    public void resumeAd() {
                        playAd();
                    }

                    @Override
                    public void addCallback(VideoAdPlayerCallback videoAdPlayerCallback) {
                        mAdCallbacks.add(videoAdPlayerCallback);
                    }

                    @Override
                    public void removeCallback(VideoAdPlayerCallback videoAdPlayerCallback) {
                        mAdCallbacks.remove(videoAdPlayerCallback);
                    }

                    @Override
                    public VideoProgressUpdate getAdProgress() {
                        // Progress stays not-ready until an ad is displayed and the view knows a
                        // positive duration. For example, a duration of 0 while preparing gives
                        // VIDEO_TIME_NOT_READY, while position 5000 of 30000 ms is reported as
                        // those two values.
                        if (!mIsAdDisplayed || mVideoPlayer.getDuration() <= 0) {
                            return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
                        }
                        return new VideoProgressUpdate(
                                mVideoPlayer.getCurrentPosition(), mVideoPlayer.getDuration());
                    }
                };
        // Forwards the view's playback events to every SDK callback, but only once an ad is
        // displayed. Completion is reported to the SDK as onEnded.
        mVideoPlayer.addPlayerCallback(new IMAVideoPlayer.PlayerCallback() {
            @Override
            public void onPlay() {
                if (mIsAdDisplayed) {
                    for (VideoAdPlayer.VideoAdPlayerCallback callback : mAdCallbacks) {
                        callback.onPlay();
                    }
                }
            }

            @Override
            public void onPause() {
                if (mIsAdDisplayed) {
                    for (VideoAdPlayer.VideoAdPlayerCallback callback : mAdCallbacks) {
                        callback.onPause();
                    }
                }
            }

            @Override
            public void onResume() {
                if (mIsAdDisplayed) {
                    for (VideoAdPlayer.VideoAdPlayerCallback callback : mAdCallbacks) {
                        callback.onResume();
                    }
                }
            }

            @Override
            public void onError() {
                if (mIsAdDisplayed) {
                    for (VideoAdPlayer.VideoAdPlayerCallback callback : mAdCallbacks) {
                        callback.onError();
                    }
                }
            }

            @Override
            public void onCompleted() {
                if (mIsAdDisplayed) {
                    for (VideoAdPlayer.VideoAdPlayerCallback callback : mAdCallbacks) {
                        callback.onEnded();
                    }
                }
            }
        });


        mSdkFactory = ImaSdkFactory.getInstance();
        // The loader uses the parent view's context; the SDK factory instance comes from
        // ImaSdkFactory.getInstance.
        mAdsLoader = mSdkFactory.createAdsLoader(m_parentView.getContext());
        mAdsLoader.addAdErrorListener(
                new AdErrorEvent.AdErrorListener() {
                    @Override
                    public void onAdError(AdErrorEvent error) {
                        CommercialBreakSDKUtils.cbsLog("IMAS error " + error.getError().getMessage());
                        // A failure at request or load time ends the break unsuccessfully. No
                        // AdsManager exists yet at this point, so nothing has to be destroyed.
                        PerkIMAAd.finishAd(false);
                    }
                });
        mAdsLoader.addAdsLoadedListener(
                new AdsLoader.AdsLoadedListener() {
                    @Override
                    public void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent) {
                        CommercialBreakSDKUtils.cbsLog("IMAS AdLoaded");
                        PerkIMAAd.playLoadedAd(adsManagerLoadedEvent);
                    }
                });
        // Create an AdDisplayContainer, set it to the player, create an ads request and load the ads.
        mAdDisplayContainer = mSdkFactory.createAdDisplayContainer();
        // The player and container must be on the display container before the request carries it
        // into requestAds.
        mAdDisplayContainer.setPlayer(mVideoAdPlayer);
        mAdDisplayContainer.setAdContainer(adContainer);
// Create the ads request.
        AdsRequest request = mSdkFactory.createAdsRequest();
        // The identifier argument, not url, is sent as the ad tag URL.
        request.setAdTagUrl(identifier);
        request.setAdDisplayContainer(mAdDisplayContainer);

        // Request the ad.
        mAdsLoader.requestAds(request);


    }
    /**
     * Detaches the container if it is still attached, drops it, and then reports the result. It
     * requires startAd to have set m_callback, since the callback is invoked without a null check.
     */
    private static void finishAd(boolean pSuccess)
    {
        if(m_parentView != null && adContainer!= null)
            m_parentView.removeView(adContainer);

        adContainer = null;

        m_callback.onAdFinished(pSuccess);

    }
    /**
     * Stores the manager, attaches its error and event listeners, and only then calls init, so the
     * LOADED and completion events that follow are caught.
     */
    private static void playLoadedAd(AdsManagerLoadedEvent adsManagerLoadedEvent) {
        // Ads were successfully loaded, so get the AdsManager instance. AdsManager has
        // events for ad playback and errors.
        mAdsManager = adsManagerLoadedEvent.getAdsManager();

        // Attach event and error event listeners.
        mAdsManager.addAdErrorListener(new AdErrorEvent.AdErrorListener() {
            @Override
            public void onAdError(AdErrorEvent err) {
                CommercialBreakSDKUtils.cbsLog("IMAS onAdError " + err.getError().getMessage());
                PerkIMAAd.finishAd(false);
            }
        });
        mAdsManager.addAdEventListener(
                new AdEvent.AdEventListener() {
                    @Override
                    public void onAdEvent(AdEvent adEvent) {
                        CommercialBreakSDKUtils.cbsLog("IMAS Event " + adEvent.getType());
                        switch (adEvent.getType()) {

                            case LOADED:

                                // Ad is ready: attach the container and player, then start playback.
                                // A response of several ads loads each, but starts once.
                                if (adContainer.getParent() != null)
                                    break;

                                // The container fills the parent, and the video view fills the
                                // container and is centred in it.
                                RelativeLayout.LayoutParams containerParams =
                                        new RelativeLayout.LayoutParams(
                                                RelativeLayout.LayoutParams.MATCH_PARENT,
                                                RelativeLayout.LayoutParams.MATCH_PARENT);
                                m_parentView.addView(adContainer, containerParams);
                                RelativeLayout.LayoutParams adViewLayoutParams =
                                        new RelativeLayout.LayoutParams(
                                                RelativeLayout.LayoutParams.MATCH_PARENT,
                                                RelativeLayout.LayoutParams.MATCH_PARENT
                                        );
                                adViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                                adContainer.addView(mVideoPlayer, adViewLayoutParams);

                                // start is posted to the UI thread through the shared activity
                                // reference, after the views are attached.
                                CommercialBreakSDKActivity.m_activity.runOnUiThread(
                                        new Runnable() {
                                            public void run() {
                                                mAdsManager.start();
                                            }
                                        }
                                );
                                break;
                            // The manager is destroyed and cleared before finishAd, so success is
                            // reported only after cleanup.
                            case ALL_ADS_COMPLETED:
                                // AdEventType.ALL_ADS_COMPLETED fires when the ads management is done.
                                if (mAdsManager != null) {
                                    mAdsManager.destroy();
                                    mAdsManager = null;
                                }
                                PerkIMAAd.finishAd(true);

                                break;
                            default:
                                break;
                        }
                    }
                });

        // Starts loading the ads; the resulting LOADED event is handled by the switch above.
        mAdsManager.init();
    }
}
