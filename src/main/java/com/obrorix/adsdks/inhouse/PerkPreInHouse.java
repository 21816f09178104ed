/*
 * Preloads one in-house video ad so that a later break can show it at once, and reports each shown
 * ad through AdSDKCallback. requestAd starts an hourly refresh timer and an HTTP request. The
 * response is parsed into m_video, m_click_through and m_end_card; loadInHouse then builds a
 * SurfaceView and a MediaPlayer and prepares the video, and loadEndCard builds a hidden WebView
 * that is not yet attached. showAd attaches the prepared views to the caller's layout and starts
 * playback, or finishes with false when nothing is ready. m_bIsFromInit tells finishAd which case
 * it is in: after a shown ad it calls back and requests the next ad; after a failed preload it
 * stays silent.
 */
package com.obrorix.adsdks.inhouse;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.CountDownTimer;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.obrorix.CombreManager;
import com.obrorix.CommercialBreakSDKActivity;
import com.obrorix.CommercialBreakSDKUtils;
import com.obrorix.MyAsyncHttpClient;
import com.obrorix.MyCallback;
import com.obrorix.WebServiceResponse;
import com.obrorix.adsdks.AdSDKCallback;

import org.json.JSONObject;

/**
 * Preloading variant: requestAd fetches the ad and prepares a MediaPlayer on a SurfaceView ahead
 * of time, and showAd only attaches the surface and starts playback. m_bIsInProcess is set while
 * a request runs; m_bIsAdAvailable is set once the player is prepared.
 */
public class PerkPreInHouse {

    /**
     * Built during preloading without a parent and attached only by showAd.
     */
    static WebView m_webView = null;

    /**
     * Survives between ads; it is stopped in finishAd and released only when the next loadInHouse
     * replaces it.
     */
    static MediaPlayer mediaPlayer = null;
    static SurfaceView vidSurface = null;
    static SurfaceHolder vidHolder = null;

    static RelativeLayout m_parentView = null;
    static AdSDKCallback m_callback = null;
    /**
     * Passed again to each later requestAd call from the timer, finishAd and isAdAvailable.
     */
    static String m_strIdentifier;
    static String m_strUrl;
    /**
     * True from requestAd until showAd runs; it decides whether finishAd calls back and whether
     * the hourly timer refreshes.
     */
    static boolean m_bIsFromInit = false;
    static boolean m_bIsAdAvailable = false;
    static boolean m_bIsInProcess = false;

    static CountDownTimer m_countDownTimer;

    /**
     * The view work is posted with runOnUiThread; the layout and callback stored here are used by
     * finishAd and showEndCard later.
     */
    public static void showAd(RelativeLayout parentView, String strIdentifier, String strUrl, AdSDKCallback callback) {
        CommercialBreakSDKUtils.cbsLog("InHouseP showAd");
        m_bIsFromInit = false;

        m_strIdentifier = strIdentifier;
        m_strUrl = strUrl;
        m_parentView = parentView;
        m_callback = callback;

        // Show Available Ad
        if (m_bIsAdAvailable) {
            // Cleared before posting, so a second showAd call finishes with false instead of
            // reusing the same player.
            m_bIsAdAvailable = false;
            CommercialBreakSDKActivity.m_activity.runOnUiThread(new Runnable() {
                public void run() {
                    try {
                        RelativeLayout.LayoutParams adViewLayoutParams = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.FILL_PARENT,
                                RelativeLayout.LayoutParams.FILL_PARENT);
                        adViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                        m_parentView.addView(vidSurface, adViewLayoutParams);
                        // The surface has layout params only now that it is attached, so this is
                        // the first point where the sizing can apply.
                        setFitToFillAspectRatio(mediaPlayer, mediaPlayer.getVideoWidth(), mediaPlayer.getVideoHeight());
                        // The end card, loaded with the ad, stands in this break's layout
                        if (m_webView != null)
                            m_parentView.addView(m_webView);

                        mediaPlayer.start();

                        // Raises the video above the card added just before; the card stays
                        // beneath it until showEndCard.
                        m_parentView.bringChildToFront(vidSurface);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            // Nothing is ready; with m_bIsFromInit now false, finishAd reports false and starts a
            // fresh request.
            finishAd(false);
        }
    }

    /**
     * Resets availability and marks a preload in progress, restarting the refresh timer before the
     * request goes out.
     */
    public static void requestAd(String strIdentifier, String strUrl) {
        CommercialBreakSDKUtils.cbsLog("InHouseP requestAd");
        m_bIsInProcess = true;
        m_bIsAdAvailable = false;
        m_bIsFromInit = true;
        m_strIdentifier = strIdentifier;
        m_strUrl = strUrl;

        startTimer();
        callAPIForInHouseAd();
    }

    private static void startTimer() {
        // Cancels any earlier timer, so only one refresh timer runs.
        stopTimer();

        // 60 * 60 * 1000 = 3,600,000 ms for both duration and interval, so onFinish fires once, an
        // hour later, and refreshes the preloaded ad.
        m_countDownTimer = new CountDownTimer(60 * 60 * 1000, 60 * 60 * 1000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                // Not while a shown ad plays; its end requests the next one
                if (m_bIsFromInit)
                    requestAd(m_strIdentifier, m_strUrl);
            }
        }.start();
    }

    private static void stopTimer() {
        try {
            if (m_countDownTimer != null)
                m_countDownTimer.cancel();
        } catch (Exception e) {
        }
    }

    /**
     * Returns the current flag. When there is no ad and no request running, it starts one first,
     * so that call returns false and a later call returns true once the player is prepared.
     */
    public static boolean isAdAvailable() {
        if(!m_bIsAdAvailable && !m_bIsInProcess) {
            requestAd(m_strIdentifier, m_strUrl);
        }
        return m_bIsAdAvailable;
    }

    /**
     * Stops the player but keeps it; loadInHouse releases it before building the next one.
     */
    private static void finishAd(boolean isFinished) {
        CommercialBreakSDKUtils.cbsLog("InHouseP finishAd");

        try {
            if (m_parentView != null && vidSurface != null) {
                try {
                    if (mediaPlayer != null)
                        mediaPlayer.stop();
                } catch (Exception e) {
                }

                m_parentView.removeView(vidSurface);
                vidSurface = null;
            }
        } catch (Exception e) {
        }

        try {
            if (m_parentView != null && m_webView != null) {
                m_parentView.removeView(m_webView);
                m_webView.destroy();
                m_webView = null;
            }
        } catch (Exception e) {
        }


        // Only a shown ad reports back; a failed preload stays silent.
        if (!m_bIsFromInit) {
            m_callback.onAdFinished(isFinished);
            // Preloads the next ad at once, which sets m_bIsFromInit back to true.
            requestAd(m_strIdentifier, m_strUrl);
        }
    }

    // In House ============

    static String m_video = "";
    static String m_click_through = "";
    static String m_end_card = "";
    /**
     * Position saved on a tap, for onResume.
     */
    static int stopPosition = 0;

    private static void loadInHouse() {
        CommercialBreakSDKUtils.cbsLog("InHouseP loadInHouse");

        // This path leaves m_bIsInProcess true, so isAdAvailable will not start another request;
        // the hourly timer will.
        if (m_video.length() < 1) {
            finishAd(false);

        } else {
            CommercialBreakSDKUtils.cbsLog("InHouseP loadInHouse2");
            // Built with the stored context, since no parent layout is known while preloading.
            vidSurface = new SurfaceView(CommercialBreakSDKUtils.m_context);
            CommercialBreakSDKUtils.cbsLog("InHouseP loadInHouse3");
            vidHolder = vidSurface.getHolder();
            CommercialBreakSDKUtils.cbsLog("InHouseP loadInHouse4");

            // Registered before showAd attaches the surface, so the display is set as soon as the
            // surface exists.
            vidHolder.addCallback(new SurfaceHolder.Callback() {
                // The surface exists only once showAd attaches it; the player, prepared already,
                // then gets its display.
                public void surfaceCreated(SurfaceHolder holder) {
                    CommercialBreakSDKUtils.cbsLog("InHouseP surfaceCreated");
                    try {
                        mediaPlayer.setDisplay(vidHolder);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

                public void surfaceChanged(SurfaceHolder surfaceholder, int i, int j, int k) {
                    CommercialBreakSDKUtils.cbsLog("InHouseP surfaceChanged");
                }

                public void surfaceDestroyed(SurfaceHolder surfaceholder) {
                    CommercialBreakSDKUtils.cbsLog("InHouseP surfaceDestroyed");
                }
            });
            CommercialBreakSDKUtils.cbsLog("InHouseP loadInHouse5");

            try {
                // Frees the previous ad's player before it is replaced.
                if (mediaPlayer != null)
                    mediaPlayer.release();
                mediaPlayer = new MediaPlayer();
                // The only place that marks an ad ready; it also ends the in-process state.
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    public void onPrepared(MediaPlayer mediaplayer) {
                        CommercialBreakSDKUtils.cbsLog("InHouseP setOnPreparedListener");
                        m_bIsInProcess = false;
                        m_bIsAdAvailable = true;
                    }
                });

                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    public void onCompletion(MediaPlayer mp) {
                        showEndCard();
                    }
                });

                // Clears both flags so isAdAvailable can start a new request. finishAd then
                // reports only if this ad was already shown.
                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                        CommercialBreakSDKUtils.cbsLog("InHouseP setOnErrorListener");
                        m_bIsInProcess = false;
                        m_bIsAdAvailable = false;
                        finishAd(false);
                        return false;
                    }
                });

                // A tap opens the click-through URL, saves the position and leaves the touch
                // unconsumed.
                vidSurface.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        try {
                            if (m_click_through.length() > 0) {
                                m_click_through = CombreManager.sharedManager().replaceAPIKey(m_click_through);
                                stopPosition = mediaPlayer.getCurrentPosition();
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(m_click_through));
                                (CommercialBreakSDKActivity.m_activity).startActivity(browserIntent);
                            }
                        } catch (Exception e) {
                        }
                        return false;
                    }
                });

                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                // Resizes the surface whenever the player reports the video's size.
                mediaPlayer.setOnVideoSizeChangedListener(mOnVideoSizeChangedListener);
                // prepare() blocks until the player is ready
                mediaPlayer.setDataSource(m_video);
                mediaPlayer.prepare();

                CommercialBreakSDKUtils.cbsLog("InHouseP loadInHouse6");

            } catch (Exception e) {
                e.printStackTrace();
                CommercialBreakSDKUtils.cbsLog("InHouseP loadInHouse8");
            }

            // The card is built whether or not preparation succeeded, but only when an end card
            // URL came back.
            loadEndCard();

        }
    }

    /**
     * Shared by each player created in loadInHouse.
     */
    static MediaPlayer.OnVideoSizeChangedListener mOnVideoSizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener() {
        public void onVideoSizeChanged(MediaPlayer mp, int videoWidth, int videoHeight) {
            setFitToFillAspectRatio(mp, videoWidth, videoHeight);
        }
    };

    /**
     * Fits the longer side of the video to the screen and scales the other side to keep the ratio.
     * It reads the screen size from the display, not from the parent layout.
     */
    private static void setFitToFillAspectRatio(MediaPlayer mp, int videoWidth, int videoHeight) {
        // A zero size (no picture) or a surface not yet in a layout is left as it is
        if (mp == null || videoWidth == 0 || videoHeight == 0 || vidSurface.getLayoutParams() == null) {
            return;
        }

        Integer screenWidth = CommercialBreakSDKActivity.m_activity.getWindowManager().getDefaultDisplay().getWidth();
        Integer screenHeight = CommercialBreakSDKActivity.m_activity.getWindowManager().getDefaultDisplay().getHeight();

        ViewGroup.LayoutParams videoParams = vidSurface.getLayoutParams();

        // Landscape example: a 1920x1080 video on a 1080-wide screen gets 1080 x (1080*1080/1920 =
        // 607.5, truncated to 607). Square videos take the else branch.
        if (videoWidth > videoHeight) {
            videoParams.width = screenWidth;
            videoParams.height = screenWidth * videoHeight / videoWidth;
        } else {
            // Portrait example: a 720x1280 video on a 1920-high screen gets width 1920*720/1280 =
            // 1080 and height 1920.
            videoParams.width = screenHeight * videoWidth / videoHeight;
            videoParams.height = screenHeight;
        }
        vidSurface.setLayoutParams(videoParams);
    }

    private static void callAPIForInHouseAd() {
        MyAsyncHttpClient client = new MyAsyncHttpClient();
        client.get(CombreManager.sharedManager().getInHouseAdUrl(), "", new MyCallback() {
            public void onStart() {
            }

            public void onFinished(WebServiceResponse result) {
                // Clears the previous ad's fields, so an empty or failed response leaves m_video
                // empty.
                m_video = m_click_through = m_end_card = "";
                try {
                    if (result.responseStatusCode == 200) {
                        JSONObject jObject = new JSONObject(result.responseString);
                        // Expects {"data":{"ad":{...}}}; if either level is missing, getJSONObject
                        // throws and the fields stay empty.
                        jObject = jObject.getJSONObject("data").getJSONObject("ad");
                        if (jObject.has("video")) {
                            m_video = String.valueOf(jObject.get("video"));
                        }
                        if (jObject.has("click_through")) {
                            m_click_through = String.valueOf(jObject.get("click_through"));
                        }
                        // Keeps a JSON null from turning into the text "null".
                        if (jObject.has("end_card") && jObject.get("end_card") != null && !jObject.isNull("end_card")) {
                            m_end_card = String.valueOf(jObject.get("end_card"));
                            CommercialBreakSDKUtils.cbsLog(m_end_card);
                        }

                    } else {
                        CombreManager.sharedManager().checkForCommonError(result.responseString);
                    }
                } catch (Exception e) {
                }

                // Runs on every outcome; loadInHouse ends the preload if no video URL was parsed.
                loadInHouse();
            }
        });
    }

    /**
     * Acts only while the player reports that it is playing, seeking back to the position saved at
     * the last tap.
     */
    public static void onResume() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.seekTo(stopPosition);
            mediaPlayer.start();
        }
    }

    /**
     * Uses the stored context and sets layout params without a parent; showAd adds the card to the
     * layout.
     */
    private static void loadEndCard() {

        if (m_end_card.length() > 0) {
            // Add to Parent Layout
            m_webView = new WebView(CommercialBreakSDKUtils.m_context);
            m_webView.setVisibility(View.GONE);
            RelativeLayout.LayoutParams adViewLayoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.FILL_PARENT,
                    RelativeLayout.LayoutParams.FILL_PARENT);
            adViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            m_webView.setLayoutParams(adViewLayoutParams);

            // WebView Listeners
            m_webView.loadUrl(m_end_card);
            m_webView.getSettings().setJavaScriptEnabled(true);
            m_webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            // Returns true for every URL, so the WebView never navigates on its own; plain URLs
            // load through the explicit loadUrl calls.
            m_webView.setWebViewClient(new WebViewClient() {
                public boolean shouldOverrideUrlLoading(WebView view, String url) {

                    CommercialBreakSDKUtils.cbsLog(url);

                    if (url.startsWith("tel:")) {
                        // Opens the dialer with the number filled in; NEW_TASK lets the start work
                        // from a non-Activity context.
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        CommercialBreakSDKUtils.m_context.startActivity(intent);
                    } else if (url.startsWith("mailto:")) {
                        String[] emailParts = url.split("mailto:");
                        Intent emailIntent = new Intent(Intent.ACTION_SEND);
                        emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        emailIntent.setType("text/plain");
                        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailParts[1]});
                        CommercialBreakSDKUtils.m_context.startActivity(emailIntent);
                    } else if (url.startsWith("market://") || url.startsWith("https://play.google.com/store/apps/details?id=")) {
                        // Store links load in the card and are also handed to the system.
                        view.loadUrl(url);
                        try {
                            Intent intent = new Intent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            CommercialBreakSDKUtils.m_context.startActivity(intent);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (url.startsWith("closewindow:")) {
                        // Ends the shown ad with true, which reports back and preloads the next
                        // ad.
                        finishAd(true);
                    } else if (url.startsWith("apsalar:")) {
                        try {
                            if (m_click_through.length() > 0) {
                                m_click_through = CombreManager.sharedManager().replaceAPIKey(m_click_through);
                                stopPosition = mediaPlayer.getCurrentPosition();
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(m_click_through));
                                (CommercialBreakSDKActivity.m_activity).startActivity(browserIntent);
                            }
                        } catch (Exception e) {
                        }
                    } else {

                        view.loadUrl(url);
                    }
                    return true;
                }
            });
        }
    }

    /**
     * Runs on completion: it raises the card, or ends the ad with true when there is no end card
     * URL.
     */
    private static void showEndCard() {
        if (m_end_card.length() > 0) {
            m_webView.setVisibility(View.VISIBLE);
            m_parentView.bringChildToFront(m_webView);

        } else {
            finishAd(true);
        }
    }
}
