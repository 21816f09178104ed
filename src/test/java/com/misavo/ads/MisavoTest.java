/*
 * Tests the ad units against a local ad server that Host.server starts before each test. The ads
 * are placed in a plain activity's content view. Listeners are proxies from recorder that append
 * each callback's name, and an error after a colon, to events. Each test compares the text of that
 * list with the expected order of callbacks. Host.await waits for loads, files and server
 * requests, and bridge sends MRAID commands through the web view client the way a creative would.
 */
package com.misavo.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.CalendarContract;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.VideoView;

import com.misavo.library.AdView;
import com.misavo.ssp.internal.CloseButton;
import com.misavo.ssp.internal.dto.AdapterConfiguration;
import com.misavo.ssp.internal.mraid.MraidView;
import com.misavo.ssp.internal.mraid.commands.CommandFactory;

import adserver.Host;

import java.io.File;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

// The Misavo ad units and MRAID commands against the ad server's stand-in
@RunWith(RobolectricTestRunner.class)
public class MisavoTest {

    Activity activity;
    ViewGroup content;
    /**
     * Filled by the recorder proxies and the AdView listeners; tests clear it between steps.
     */
    final List<String> events = new ArrayList<String>();

    @Before
    public void start() {
        // Called again before each test; its return value is not needed here.
        Host.server();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        content = (ViewGroup) activity.findViewById(android.R.id.content);
    }

    // A listener of that interface that records each call's method name
    @SuppressWarnings("unchecked")
    <T> T recorder(Class<T> type) {
        // Every interface method is answered by recording it and returning null, which fits
        // listener interfaces whose methods return nothing.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
            // A trailing AdErrorEvent is appended after a colon, for example onAdError:NO_AD; for
            // calls without arguments args is null, which the first check covers.
            String arg = args != null && args[args.length - 1] instanceof AdErrorEvent ? ":" + args[args.length - 1] : "";
            events.add(method.getName() + arg);
            return null;
        });
    }

    /**
     * Adds a 320x50 banner to the screen, loads it and returns once the first callback has been
     * recorded.
     */
    BannerView banner(String placementId) throws Exception {
        BannerView banner = new BannerView(activity, placementId, PlacementSize.BANNER_320x50);
        content.addView(banner);
        banner.setListener(recorder(BannerViewListener.class));
        banner.loadAd();
        Host.await(() -> !events.isEmpty());
        return banner;
    }

    static void bridge(WebView view, String command, String json) {
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "mraid://" + command + "?" + Uri.encode(json));
    }

    @Test
    public void bannerShowsItsAdOrReportsTheError() throws Exception {
        BannerView banner = banner("banner");
        assertEquals("[onAdLoaded, onAdImpression]", events.toString());
        // The banner's first child is the MraidView, loaded with HTML data from the server.
        MraidView ad = (MraidView) banner.getChildAt(0);
        assertTrue(shadowOf(ad).getLastLoadDataWithBaseURL().data.contains("Stand-in banner"));

        events.clear();
        // Loading again destroys the earlier MraidView.
        banner.loadAd();
        Host.await(() -> !events.isEmpty());
        assertTrue(shadowOf(ad).wasDestroyCalled());

        events.clear();
        // The "missing" placement has no ad, so the listener gets onAdError with NO_AD.
        banner("missing");
        assertEquals("[onAdError:NO_AD]", events.toString());
    }

    @Test
    public void interstitialShowsFullScreenUntilClosed() throws Exception {
        Interstitial interstitial = new Interstitial(activity, "interstitial");
        interstitial.setListener(recorder(InterstitialListener.class));
        interstitial.startAd();
        // startAd before any load reports INTERNAL_ERROR and nothing else.
        assertEquals("[onAdError:INTERNAL_ERROR]", events.toString());

        // Started while still loading: an error, and the ad can be loaded again
        events.clear();
        interstitial.loadAd();
        interstitial.startAd();
        interstitial.loadAd();
        Host.await(() -> events.contains("onAdLoaded"));
        interstitial.startAd();
        assertEquals("[onAdError:INTERNAL_ERROR, onAdLoaded, onAdStarted, onAdImpression]", events.toString());
        // The full-screen layer is the content view's first child; it holds the MraidView first
        // and the close control second, and clicking that control stops the ad and removes the
        // whole layer.
        ViewGroup fullScreen = (ViewGroup) content.getChildAt(0);
        assertTrue(fullScreen.getChildAt(0) instanceof MraidView);
        fullScreen.getChildAt(1).performClick();
        assertEquals("[onAdError:INTERNAL_ERROR, onAdLoaded, onAdStarted, onAdImpression, onAdStopped]", events.toString());
        assertEquals(0, content.getChildCount());
    }

    /**
     * The view is added to the screen only once, so it can be loaded again; the player's duration
     * is set to 20000 ms, which the getters below work from.
     */
    VideoView instream(InstreamView view) throws Exception {
        if (view.getParent() == null)
            content.addView(view);
        view.setListener(recorder(InstreamViewListener.class));
        view.loadAd();
        Host.await(() -> !events.isEmpty());
        VideoView player = (VideoView) view.getChildAt(0);
        shadowOf(player).setDuration(20000);
        return player;
    }

    /**
     * After seeking, 300 ms of main-looper time let the view's posted work see the new position
     * and fire its callbacks.
     */
    void playTo(VideoView player, int position) {
        player.seekTo(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    @Test
    public void instreamPlaysWithItsEventsAndGetters() throws Exception {
        InstreamView view = new InstreamView(activity, "instream");
        VideoView player = instream(view);
        assertEquals("[onAdLoaded]", events.toString());
        // 20000 ms of duration reads as 20 seconds.
        assertEquals(20f, view.getAdDuration(), 0.01);

        view.startAd();
        // At 4 s the ad is not yet skippable and 1 s remains until it is, so the skipAd below is
        // not reported.
        playTo(player, 4000);
        assertFalse(view.getAdSkippableState());
        assertEquals(1f, view.getAdSkippableRemainingTime(), 0.01);
        view.skipAd();
        view.pauseAd();
        view.resumeAd();
        // At 10 s, half of 20, the first quartile and the midpoint have passed and 10 s remain;
        // the state turns skippable once, so this skipAd is reported.
        playTo(player, 10000);
        assertTrue(view.getAdSkippableState());
        assertEquals(10f, view.getAdRemainingTime(), 0.01);
        view.skipAd();
        assertEquals("[onAdLoaded, onAdStarted, onAdImpression, onAdVideoStart, onAdPaused, onAdPlaying,"
                + " onAdVideoFirstQuartile, onAdVideoMidpoint, onAdSkippableStateChange, onAdSkipped]", events.toString());
        // The skip and midpoint tracking requests are recorded by the server and may arrive after
        // the callbacks, hence the wait.
        Host.await(() -> Host.requested("/track/misavo-skip") && Host.requested("/track/misavo-midpoint"));

        events.clear();
        player = instream(view);
        view.startAd();
        // Stopping straight after start reports onAdStopped with no quartile events.
        view.stopAd();
        assertEquals("[onAdLoaded, onAdStarted, onAdImpression, onAdVideoStart, onAdStopped]", events.toString());
    }

    @Test
    public void mraidCommandsFromACreative() throws Exception {
        // Mounted storage lets storePicture write to the external pictures directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        BannerView banner = banner("banner");
        MraidView ad = (MraidView) banner.getChildAt(0);
        events.clear();

        // open starts a view intent on the URL and is reported as onAdClickThrough.
        bridge(ad, "open", "{\"url\":\"http://localhost:8087/brameno/landing.html\"}");
        assertEquals("http://localhost:8087/brameno/landing.html", shadowOf(activity).getNextStartedActivity().getDataString());
        // Values sent as strings are parsed, so width "300" reads back as 300.
        bridge(ad, "setExpandProperties", "{\"width\":\"300\",\"height\":\"200\",\"useCustomClose\":\"true\"}");
        assertEquals(300, ad.getExpandProperties().width);
        bridge(ad, "setOrientationProperties", "{\"allowOrientationChange\":false,\"forceOrientation\":\"landscape\"}");
        assertTrue(ad.isOrientationLocked());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, ad.getForcedOrientation());

        // Expand moves the ad out of the banner into a container whose second child is a
        // CloseButton; close puts it back in the banner.
        bridge(ad, "expand", "{}");
        assertNotSame(banner, ad.getParent());
        assertTrue(((ViewGroup) ad.getParent()).getChildAt(1) instanceof CloseButton);
        bridge(ad, "close", "{}");
        assertSame(banner, ad.getParent());
        // A width of 300.5 gives a container 300 wide.
        bridge(ad, "expand", "{\"width\":\"300.5\",\"height\":\"50.5\"}");
        assertEquals(300, ((ViewGroup) ad.getParent()).getLayoutParams().width);
        bridge(ad, "close", "{}");
        bridge(ad, "setExpandProperties", "{\"useCustomClose\":\"false\"}");
        // This expansion, after useCustomClose was turned off and with no size of its own, fills
        // the parent's width.
        bridge(ad, "expand", "{}");
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, ((ViewGroup) ad.getParent()).getLayoutParams().width);
        bridge(ad, "close", "{}");

        // With a url, expand opens a second MraidView in a new layer at the end of the content
        // view; closing that view removes the whole layer.
        bridge(ad, "expand", "{\"url\":\"http://localhost:8087/misavo/interstitial.html\"}");
        ViewGroup expansion = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        MraidView twoPart = (MraidView) ((ViewGroup) expansion.getChildAt(0)).getChildAt(0);
        Host.await(() -> shadowOf(twoPart).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(twoPart).getLastLoadDataWithBaseURL().data.contains("Stand-in interstitial"));
        bridge(twoPart, "close", "{}");
        assertNull(expansion.getParent());
        // Each of the four expand and close pairs reports expanded and then collapsed.
        assertEquals("[onAdClickThrough, onAdExpanded, onAdCollapsed, onAdExpanded, onAdCollapsed, onAdExpanded, onAdCollapsed,"
                + " onAdExpanded, onAdCollapsed]", events.toString());

        // Weekly frequency becomes FREQ=WEEKLY, and daysInWeek 0, 2 and 4 become SU,TU,TH.
        bridge(ad, "createCalendarEvent", "{\"title\":\"Sale\",\"start\":1700000000000,\"recurrence\":{\"frequency\":\"weekly\",\"daysInWeek\":[0,2,4]}}");
        Intent calendar = shadowOf(activity).getNextStartedActivity();
        assertEquals("Sale", calendar.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals("FREQ=WEEKLY;BYDAY=SU,TU,TH;", calendar.getStringExtra(CalendarContract.Events.RRULE));
        // playVideo starts a view intent on the video's URL.
        bridge(ad, "playVideo", "{\"url\":\"http://localhost:8087/media/ad.mp4\"}");
        assertEquals("http://localhost:8087/media/ad.mp4", shadowOf(activity).getNextStartedActivity().getDataString());

        // The picture is saved under its URL's file name in the app's external pictures directory,
        // after a download this waits for.
        bridge(ad, "storePicture", "{\"url\":\"http://localhost:8087/misavo/picture.svg\"}");
        File picture = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "picture.svg");
        Host.await(picture::exists);

        ShadowLog.clear();
        // The log line names code 300 with its detail, and an unknown command logs
        // MRAID_UNKNOWN_METHOD.
        bridge(ad, "registerLogEvent", "{\"code\":300,\"detail\":\"video stalled\"}");
        bridge(ad, "unknownCommand", "{}");
        String logs = ShadowLog.getLogs().toString();
        assertTrue(logs, logs.contains("VIDEO_PLAYBACK_ERROR (300): video stalled") && logs.contains("MRAID_UNKNOWN_METHOD"));

        // A creative may not do what its configuration switches off
        AdapterConfiguration denied = new AdapterConfiguration();
        // When a permission flag is false, createCommand returns null for the matching command.
        denied.allowExpand = denied.allowPhoto = denied.allowCalendar = false;
        for (String command : new String[] { "expand", "storePicture", "createCalendarEvent" })
            assertNull(CommandFactory.createCommand(ad, Uri.parse("mraid://" + command + "?{}"), denied));
    }

    @Test
    public void libraryAdViewLoadsAndPlaysToCompletion() throws Exception {
        AdView adView = new AdView(activity);
        content.addView(adView);
        for (String type : new String[] { "AdLoaded", "AdImpression", "AdVideoComplete", "AdStopped" })
            adView.addEventListener(type, event -> events.add(event.getType()));
        Map<String, Object> parameters = new HashMap<String, Object>();
        // LR_PUBLISHER_ID picks the "instream" placement, and LR_VERTICALS reaches tracking as
        // verticals=games.
        parameters.put("LR_PUBLISHER_ID", "instream");
        parameters.put("LR_VERTICALS", "games");
        adView.initAd(parameters);
        Host.await(() -> !events.isEmpty());
        adView.startAd();
        VideoView player = (VideoView) ((ViewGroup) adView.getChildAt(0)).getChildAt(0);
        // Calling the completion listener directly ends the video, which reports complete and then
        // stopped.
        shadowOf(player).getOnCompletionListener().onCompletion(null);
        assertEquals("[AdLoaded, AdImpression, AdVideoComplete, AdStopped]", events.toString());
        Host.await(() -> Host.requested("/track/misavo-impression?verticals=games"));
    }
}
