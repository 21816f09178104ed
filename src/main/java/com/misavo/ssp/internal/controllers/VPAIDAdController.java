/*
 * Fetches a VAST document on a background thread, reads its first media file, duration, skip
 * offset, click-through and tracking URLs into fields, then builds a VideoView on the main thread
 * and hands it to the listener. Callers then drive playback with startAd, pauseAd, resumeAd,
 * skipAd and stopAd, each of which does nothing unless the current state allows it. While playing,
 * a runnable on a main-thread handler polls the position every 250 ms for quartiles and
 * skippability. Each event the controller reports also fetches the tracking URLs stored for it.
 */
package com.misavo.ssp.internal.controllers;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.misavo.ads.AdParameters;
import com.misavo.ssp.internal.AdController;
import com.misavo.ssp.internal.AdLogType;
import com.misavo.ssp.internal.adapters.AdapterType;
import com.misavo.ssp.internal.dev.Debug;
import com.misavo.ssp.internal.server.AdPlacementType;
import com.misavo.ssp.internal.util.FileUtils;
import com.misavo.ssp.internal.util.StringUtils;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Loads an in-stream VAST ad (from vmapUrl, else the ad server) and plays its media file in a
 * VideoView, reporting the ad's events and sending its tracking URLs. Duration, remaining time and
 * skippable state come from the player.
 */
public class VPAIDAdController {

    private final String publisherId;
    private final ViewGroup container;
    private final String vmapUrl;
    private final AdParameters adParameters;
    /**
     * Bound to the main looper, so the progress polling and its listener calls run on the UI
     * thread, where the VideoView may be read.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private VPAIDAdControllerListener listener;
    private VideoView player;
    // From the VAST answer; times in milliseconds, skipOffset -1 when not skippable
    private String mediaUrl, clickThrough;
    private int vastDuration, skipOffset = -1;
    /**
     * Event name to its tracking URLs, in document order; duplicates are kept and each one is
     * fetched.
     */
    private final Map<String, List<String>> trackingUrls = new HashMap<String, List<String>>();
    /**
     * How many quartile marks (0 to 3) have already been reported, so each fires once.
     */
    private int quartiles;
    /**
     * Once ended is set, start, resume, skip and stop all do nothing; skippable only goes from
     * false to true.
     */
    private boolean playing, paused, ended, skippable;

    public VPAIDAdController(String publisherId, AdPlacementType placementType, ViewGroup container, String vmapUrl, AdParameters adParameters) {
        this.publisherId = publisherId;
        this.container = container;
        this.vmapUrl = vmapUrl;
        this.adParameters = adParameters;
    }

    public void setListener(VPAIDAdControllerListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        // With no vmapUrl the ad server URL is built from the publisher id, e.g. adServerUrl +
        // "pub1.xml".
        StringBuilder url = new StringBuilder(vmapUrl != null ? vmapUrl : AdController.adServerUrl + publisherId + ".xml");
        if (vmapUrl == null && adParameters.getAdInitCustomParameters() != null) {
            for (Map.Entry<String, Object> parameter : adParameters.getAdInitCustomParameters().entrySet()) {
                // Keys and values are URI-encoded; the first parameter starts the query with '?',
                // the rest use '&', giving e.g. "pub1.xml?a=1&b=2".
                url.append(url.indexOf("?") < 0 ? '?' : '&').append(Uri.encode(parameter.getKey())).append('=').append(Uri.encode(String.valueOf(parameter.getValue())));
            }
        }
        final String adUrl = url.toString();
        new AsyncTask<Void, Void, Boolean>() {
            @Override protected Boolean doInBackground(Void... params) {
                String vast = FileUtils.getWebFileContent(adUrl);
                // The download and parse run off the main thread; a failed download (null) or a
                // parse failure both end as not loaded.
                return vast != null && parse(vast);
            }

            @Override protected void onPostExecute(Boolean loaded) {
                if (!loaded) {
                    // The error detail is the requested URL, and no view is built.
                    listener.onAdError(AdLogType.NO_AD.getAdLogEvent(adUrl));
                    return;
                }
                // The view is created and handed over before onAdLoaded, so the listener already
                // holds it when told the ad is ready.
                present();
                listener.onAdLoaded();
            }
        }.execute();
    }

    // Reads the inline ad's media file, duration, skip offset, click-through and tracking URLs
    private boolean parse(String vast) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Rejects any document with a DOCTYPE declaration; a parser without this feature
            // throws here, and the catch below reports the ad as not loaded.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            Document document = factory.newDocumentBuilder().parse(new InputSource(new StringReader(vast)));
            mediaUrl = text(document, "MediaFile");
            // A VAST answer without a usable media file counts as no ad.
            if (StringUtils.isBlank(mediaUrl)) {
                return false;
            }
            vastDuration = millis(text(document, "Duration"));
            Element linear = (Element) document.getElementsByTagName("Linear").item(0);
            if (linear != null && linear.hasAttribute("skipoffset")) {
                // Read with millis, so the attribute must be a time; a percentage value makes
                // parseDouble throw and the whole ad fails to load.
                skipOffset = millis(linear.getAttribute("skipoffset"));
            }
            clickThrough = text(document, "ClickThrough");
            NodeList impressions = document.getElementsByTagName("Impression");
            for (int i = 0; i < impressions.getLength(); i++) {
                addTrackingUrl("impression", impressions.item(i).getTextContent());
            }
            NodeList tracking = document.getElementsByTagName("Tracking");
            for (int i = 0; i < tracking.getLength(); i++) {
                // A Tracking element without an event attribute is stored under the empty-string
                // key.
                addTrackingUrl(((Element) tracking.item(i)).getAttribute("event"), tracking.item(i).getTextContent());
            }
            addTrackingUrl("click", text(document, "ClickTracking"));
            return true;
        } catch (Exception e) {
            Debug.e("Invalid VAST: " + e);
            return false;
        }
    }

    private static String text(Document document, String tag) {
        NodeList nodes = document.getElementsByTagName(tag);
        // Takes the first matching element anywhere in the document, trimmed; null when the tag is
        // absent.
        return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent().trim();
    }

    // "HH:MM:SS(.mmm)" in milliseconds
    private static int millis(String time) {
        // A missing or blank time counts as zero.
        if (StringUtils.isBlank(time)) {
            return 0;
        }
        String[] parts = time.trim().split(":");
        double seconds = 0;
        for (String part : parts) {
            // Each colon-separated part shifts the total by a factor of 60: "00:01:05.5" gives 0,
            // then 1, then 65.5 seconds, so 65500 ms.
            seconds = seconds * 60 + Double.parseDouble(part);
        }
        return (int) (seconds * 1000);
    }

    private void addTrackingUrl(String event, String url) {
        // Blank URLs are dropped, so events with nothing to fetch never get a list.
        if (!StringUtils.isBlank(url)) {
            if (!trackingUrls.containsKey(event)) {
                trackingUrls.put(event, new ArrayList<String>());
            }
            trackingUrls.get(event).add(url.trim());
        }
    }

    private void track(String event) {
        if (trackingUrls.containsKey(event)) {
            for (final String url : trackingUrls.get(event)) {
                // Each URL is fetched on the shared pool and its result ignored; events with no
                // stored URLs do nothing.
                AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
                    @Override public void run() {
                        FileUtils.getWebFile(url);
                    }
                });
            }
        }
    }

    private void present() {
        // The view is not added to the container here; the listener receives it through
        // onAdViewPresented.
        player = new VideoView(container.getContext());
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override public void onPrepared(MediaPlayer mediaPlayer) {
                // Once prepared, the player knows the real duration, which getAdDuration now
                // prefers over the VAST value.
                listener.onAdDurationChange();
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override public void onCompletion(MediaPlayer mediaPlayer) {
                track("complete");
                listener.onAdVideoComplete();
                // Marks the ad ended and stops polling before onAdStopped, so callbacks run
                // against a finished state.
                end();
                listener.onAdStopped();
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                track("error");
                end();
                listener.onAdError(AdLogType.VIDEO_PLAYBACK_ERROR.getAdLogEvent(mediaUrl));
                // Returning true marks the error as handled, so the player does not also call the
                // completion listener.
                return true;
            }
        });
        player.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                if (!StringUtils.isBlank(clickThrough)) {
                    track("click");
                    // The second argument is true unless the app says it handles clicks itself.
                    listener.onAdClickThruWithURL(clickThrough, !adParameters.isAppHandlesClick());
                }
            }
        });
        player.setVideoURI(Uri.parse(mediaUrl));
        listener.onAdViewPresented(player);
    }

    // Reports the quartiles and the skippable state as the player passes them
    private final Runnable progress = new Runnable() {
        @Override public void run() {
            // Pausing or ending clears playing, which stops this loop because it is not posted
            // again.
            if (!playing) {
                return;
            }
            int position = player.getCurrentPosition();
            // Duration in milliseconds, from the player once known, else from the VAST answer.
            int duration = (int) (getAdDuration() * 1000);
            // A loop rather than a single check so a jump past several marks reports each one:
            // with 20000 ms and position 11000, both first quartile (5000) and midpoint (10000)
            // fire in one tick.
            while (duration > 0 && quartiles < 3 && position >= duration * (quartiles + 1) / 4) {
                quartiles++;
                if (quartiles == 1) {
                    track("firstQuartile");
                    listener.onAdVideoFirstQuartile();
                } else if (quartiles == 2) {
                    track("midpoint");
                    listener.onAdVideoMidpoint();
                } else {
                    track("thirdQuartile");
                    listener.onAdVideoThirdQuartile();
                }
            }
            if (!skippable && isAdSkippable()) {
                skippable = true;
                listener.onAdSkippableStateChange();
            }
            // Polls again in 250 ms while still playing.
            handler.postDelayed(this, 250);
        }
    };

    public void startAd() {
        // Needs a presented player and runs only before any play or end; pauses go through
        // resumeAd.
        if (player == null || playing || ended) {
            return;
        }
        player.start();
        playing = true;
        listener.onAdStarted();
        // The impression is tracked and reported when playback starts, not when the ad loads.
        track("impression");
        listener.onAdImpression();
        track("start");
        listener.onAdVideoStart();
        // Starts the quartile and skippable polling.
        handler.post(progress);
    }

    public void pauseAd() {
        if (playing) {
            player.pause();
            playing = false;
            paused = true;
            track("pause");
            listener.onAdPaused();
        }
    }

    public void resumeAd() {
        // Only a paused ad that has not ended resumes; polling restarts because pausing let it
        // stop.
        if (paused && !ended) {
            player.start();
            paused = false;
            playing = true;
            track("resume");
            listener.onAdPlaying();
            handler.post(progress);
        }
    }

    public void skipAd() {
        // Only allowed once the skip offset has been reached, so an ad without skipoffset can
        // never be skipped.
        if (isAdSkippable() && !ended) {
            track("skip");
            end();
            listener.onAdSkipped();
        }
    }

    public void stopAd() {
        // No onAdStopped is reported before the view exists or after the ad has ended.
        if (player != null && !ended) {
            end();
            listener.onAdStopped();
        }
    }

    /**
     * Needs a player; every caller reaches it only after present has run.
     */
    private void end() {
        playing = false;
        ended = true;
        handler.removeCallbacks(progress);
        // Stops the media player after polling is removed so no tick reads a stopped player.
        player.stopPlayback();
    }

    public float getAdDuration() {
        int duration = player == null ? 0 : player.getDuration();
        // Seconds; before preparation the player reports no positive duration, so a VAST duration
        // of 15500 ms gives 15.5.
        return (duration > 0 ? duration : vastDuration) / 1000f;
    }

    public float getAdRemainingTime() {
        // Clamped at zero, e.g. 15.5 s less a position of 16 s gives 0 rather than -0.5.
        return player == null ? 0 : Math.max(0, getAdDuration() - player.getCurrentPosition() / 1000f);
    }

    public float getAdSkippableRemainingTime() {
        // Zero when not skippable or already past the offset: offset 5000 and position 3200 give
        // 1.8 seconds.
        return player == null || skipOffset < 0 ? 0 : Math.max(0, (skipOffset - player.getCurrentPosition()) / 1000f);
    }

    public boolean isAdSkippable() {
        return player != null && skipOffset >= 0 && player.getCurrentPosition() >= skipOffset;
    }

    public AdapterType getAdapter() {
        return AdapterType.VAST;
    }
}
