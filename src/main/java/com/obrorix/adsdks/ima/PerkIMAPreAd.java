/*
 * Preloads an IMA video ad in the background and shows it later when asked. requestAd builds the
 * container, player adapter and loader, requests the ad, and starts a one-hour timer. A LOADED
 * event only marks the ad as available. showAd attaches and starts the preloaded ad, or reports
 * failure at once when none is ready. After a shown ad completes or fails, finishAd reports to the
 * caller and calls requestAd again, so the next ad preloads. The timer and isAdAvailable also
 * trigger fresh requests while no shown ad is active. Three static flags coordinate this: one for
 * a pending request, one for a loaded ad waiting to be shown, and one that marks the background
 * (not shown) state.
 */
package com.obrorix.adsdks.ima;

import android.graphics.Color;
import android.os.CountDownTimer;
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

public class PerkIMAPreAd {
    static RelativeLayout adContainer;
    static AdSDKCallback m_callback;

    static RelativeLayout m_parentView;

    /**
     * True from requestAd until LOADED, ALL_ADS_COMPLETED, an error, or a video-view error or
     * completion. isAdAvailable starts a new request only while this is false.
     */
    static boolean m_bIsInProcess;

    /**
     * Set to true by requestAd and to false by showAd. finishAd acts only while it is false, so a
     * failed background preload reports nothing. The timer refreshes the ad only while it is true.
     */
    static boolean m_bIsFromInit;

    private static IMAVideoView mVideoPlayer;
    private static boolean mIsAdDisplayed;
    private static final List<VideoAdPlayer.VideoAdPlayerCallback> mAdCallbacks =
            new ArrayList<>(1);

    private static VideoAdPlayer mVideoAdPlayer;
    private static ImaSdkFactory mSdkFactory;
    private static AdsLoader mAdsLoader;
    private static AdDisplayContainer mAdDisplayContainer;
    private static AdsManager mAdsManager;

    /**
     * Set on LOADED. It is cleared by requestAd and by showAd when showAd consumes the ad.
     */
    static boolean m_bIsAdAvailable;

    /**
     * Identifier and url are kept for re-requests from finishAd, the timer and isAdAvailable.
     * showAd overwrites them, so the next preload uses the values passed to showAd.
     */
    static String m_strIdentifier;
    static String m_strUrl;

    static CountDownTimer m_countDownTimer;

    /**
     * Each call destroys any previous manager and replaces the container, video view, adapter and
     * loader. The old unplayed ad is therefore discarded, not reused.
     */
    public static void requestAd(String identifier, String url) {
        m_bIsInProcess = true;
        m_bIsFromInit = true;

        m_strIdentifier = identifier;
        m_strUrl = url;
        // A refresh replaces the unplayed ad, which is no longer available
        m_bIsAdAvailable = false;
        if (mAdsManager != null) {
            mAdsManager.destroy();
            mAdsManager = null;
        }
        // Uses the shared utility context because no parent view is known before showAd.
        adContainer = new RelativeLayout(CommercialBreakSDKUtils.m_context);
        adContainer.setBackgroundColor(Color.TRANSPARENT);
        mVideoPlayer = new IMAVideoView(adContainer.getContext());

        // Same adapter as the on-demand ad: the SDK loads a URL into the view and plays, pauses,
        // resumes or stops it.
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
                        if (!mIsAdDisplayed || mVideoPlayer.getDuration() <= 0) {
                            return VideoProgressUpdate.VIDEO_TIME_NOT_READY;
                        }
                        return new VideoProgressUpdate(
                                mVideoPlayer.getCurrentPosition(), mVideoPlayer.getDuration());
                    }
                };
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
                // Clearing the pending flag lets a later isAdAvailable call retry. This handler
                // does not call finishAd itself; the error only reaches the SDK callbacks when an
                // ad is displayed.
                m_bIsInProcess = false;
                if (mIsAdDisplayed) {
                    for (VideoAdPlayer.VideoAdPlayerCallback callback : mAdCallbacks) {
                        callback.onError();
                    }
                }
            }

            @Override
            public void onCompleted() {
                m_bIsInProcess = false;
                if (mIsAdDisplayed) {
                    for (VideoAdPlayer.VideoAdPlayerCallback callback : mAdCallbacks) {
                        callback.onEnded();
                    }
                }
            }
        });


        mSdkFactory = ImaSdkFactory.getInstance();
        mAdsLoader = mSdkFactory.createAdsLoader(CommercialBreakSDKUtils.m_context);
        mAdsLoader.addAdErrorListener(
                new AdErrorEvent.AdErrorListener() {
                    @Override
                    public void onAdError(AdErrorEvent error) {
                        // A request-time failure ends the pending state. finishAd then does
                        // nothing during a background preload, so the caller is never notified of
                        // it.
                        m_bIsInProcess = false;
                        CommercialBreakSDKUtils.cbsLog("IMAP error " + error.getError().getMessage());
                        PerkIMAPreAd.finishAd(false);
                    }
                });
        mAdsLoader.addAdsLoadedListener(
                new AdsLoader.AdsLoadedListener() {
                    @Override
                    public void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent) {
                        CommercialBreakSDKUtils.cbsLog("IMAP AdLoaded");
                        PerkIMAPreAd.playLoadedAd(adsManagerLoadedEvent);
                    }
                });
        // Create an AdDisplayContainer, set it to the player, create an ads request and load the ads.
        mAdDisplayContainer = mSdkFactory.createAdDisplayContainer();
        mAdDisplayContainer.setPlayer(mVideoAdPlayer);
        mAdDisplayContainer.setAdContainer(adContainer);
// Create the ads request.
        AdsRequest request = mSdkFactory.createAdsRequest();
        // The identifier argument, not url, is sent as the ad tag URL.
        request.setAdTagUrl(identifier);
        request.setAdDisplayContainer(mAdDisplayContainer);

        // Request the ad.
        mAdsLoader.requestAds(request);
        // Every request restarts the hour, so the refresh runs one hour after the latest request.
        startTimer();
    }
    /**
     * m_bIsFromInit is cleared first, so that finishAd, whether reached here or by later ad
     * events, reports to this callback and reloads.
     */
    public static void showAd(RelativeLayout parentView, String identifier, String url, AdSDKCallback callback) {
        m_bIsFromInit = false;
        m_strIdentifier = identifier;
        m_strUrl = url;
        m_parentView = parentView;
        m_callback = callback;
        CommercialBreakSDKUtils.cbsLog("IMAP Init");

        if(m_bIsAdAvailable)
        {
            // Availability is cleared before attaching, so each preloaded ad is shown at most
            // once. A second showAd before the next LOADED reports failure.
            m_bIsAdAvailable = false;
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

            // start is posted to the UI thread only after the container and view are attached to
            // the parent.
            CommercialBreakSDKActivity.m_activity.runOnUiThread(
                    new Runnable() {
                        public void run() {
                            mAdsManager.start();
                        }
                    }
            );

        }else
        {
            // With nothing preloaded, failure is reported immediately, and finishAd also starts a
            // new request.
            PerkIMAPreAd.finishAd(false);
        }


    }
    /**
     * Acts only for a shown ad. It detaches and drops the container, notifies the caller, and then
     * calls requestAd, which sets the background flag again and builds a fresh container.
     */
    private static void finishAd(boolean pSuccess)
    {
        if(!m_bIsFromInit) {
            if (m_parentView != null && adContainer != null)
                m_parentView.removeView(adContainer);

            adContainer = null;

            m_callback.onAdFinished(pSuccess);


            requestAd(m_strIdentifier, m_strUrl);
        }

    }
    /**
     * Stores the manager, attaches its listeners and calls init. Here LOADED only records that an
     * ad is ready, and playback waits for showAd.
     */
    private static void playLoadedAd(AdsManagerLoadedEvent adsManagerLoadedEvent) {
        // Ads were successfully loaded, so get the AdsManager instance. AdsManager has
        // events for ad playback and errors.
        mAdsManager = adsManagerLoadedEvent.getAdsManager();

        // Attach event and error event listeners.
        mAdsManager.addAdErrorListener(new AdErrorEvent.AdErrorListener() {
            @Override
            public void onAdError(AdErrorEvent err) {
                CommercialBreakSDKUtils.cbsLog("IMAP onAdError " + err.getError().getMessage());
                m_bIsInProcess = false;
                PerkIMAPreAd.finishAd(false);
            }
        });
        mAdsManager.addAdEventListener(
                new AdEvent.AdEventListener() {
                    @Override
                    public void onAdEvent(AdEvent adEvent) {
                        CommercialBreakSDKUtils.cbsLog("IMAP Event " + adEvent.getType());
                        switch (adEvent.getType()) {

                            case LOADED:

                               m_bIsInProcess = false;
                               m_bIsAdAvailable = true;
                                break;
                            case ALL_ADS_COMPLETED:
                                // Completion arrives after a shown ad has finished. The manager is
                                // destroyed, and finishAd(true) reports success and preloads the
                                // next ad.
                                m_bIsInProcess = false;
                                // AdEventType.ALL_ADS_COMPLETED fires when the ads management is done.
                                if (mAdsManager != null) {
                                    mAdsManager.destroy();
                                    mAdsManager = null;
                                }
                                PerkIMAPreAd.finishAd(true);

                                break;
                            default:
                                break;
                        }
                    }
                });

        mAdsManager.init();
    }
    private static void startTimer() {
        stopTimer();
        // The interval equals the total length and onTick is empty, so the timer acts once, in
        // onFinish, after 3,600,000 ms (60 minutes). Any earlier timer is cancelled first, so only
        // one timer is pending at a time.
        m_countDownTimer = new CountDownTimer(3600000, 3600000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                // Not while a shown ad plays; its end requests the next one
                if (m_bIsFromInit)
                    requestAd(m_strIdentifier, m_strUrl);
            }
        }.start();
    }

    private static void stopTimer() {
        // Cancellation errors are swallowed, so starting a new timer never fails here.
        try {
            if (m_countDownTimer != null)
                m_countDownTimer.cancel();
        } catch (Exception e) {

        }
    }

    /**
     * Querying can itself start a request. After a failed preload the flags are not available, not
     * pending and in background state; the call then requests a new ad and returns false. A later
     * call returns true once LOADED has arrived. While a shown ad is active, no request is made.
     */
    public static boolean isAdAvailable()
    {
        if(!m_bIsAdAvailable && !m_bIsInProcess && m_bIsFromInit)
        {
            requestAd(m_strIdentifier, m_strUrl);
        }

        return m_bIsAdAvailable;
    }

}
