package com.brameno.ad.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.brameno.ad.sdk.config.AdConfig;
import com.brameno.ad.sdk.settings.AppSettings;
import com.brameno.ad.sdk.view.AdTrackingController;

import adserver.AdServer;
import adserver.Host;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// BrameNoAd against the ad server's stand-in: configuration, ad request, showing and tracking
@RunWith(RobolectricTestRunner.class)
public class BrameNoAdTest {

	/**
	 * Set before each test from Host.server(). Its base URL prefixes every expected URL.
	 */
	static AdServer server;
	Application app;
	/**
	 * Event names in the order they arrived, across every listener.
	 */
	final List<String> events = new ArrayList<String>();
	/**
	 * Merges every event's map, so a later event's keys overwrite earlier ones. It is never
	 * cleared.
	 */
	final HashMap<String, String> errors = new HashMap<String, String>();

	@Before
	public void start() throws Exception {
		// The master config URL is static, so each test resets it. One test changes it partway
		// through.
		server = Host.server();
		BrameNoAd.masterConfigUrl = server.base + "/config/master.json";
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * Registers a listener for every RhythmEvent before initAd, then runs the main looper until
	 * AdLoaded or AdError arrives.
	 */
	BrameNoAd load(String appId) throws InterruptedException {
		BrameNoAd ad = new BrameNoAd(app);
		for (RhythmEvent event : RhythmEvent.values())
			ad.addRhythmEventListener(event, (e, map) -> {
				events.add(e.name());
				errors.putAll(map);
			});
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("appId", appId);
		params.put("placement", "screenchange");
		// Sent as a UI parameter. The first test reads it back through AppSettings.getUiParams().
		params.put("skipButtonVisible", "false");
		ad.initAd(params);
		// Host.await fails the test after 500 rounds of idling plus a 20 ms sleep, about ten
		// seconds.
		Host.await(() -> events.contains("AdLoaded") || events.contains("AdError"));
		return ad;
	}

	@Test
	public void configurationIsParsedIntoAppSettings() throws Exception {
		load("inline");
		assertEquals("video", AppSettings.adType);
		assertEquals(server.base + "/brameno/template.html", AppSettings.vpaidTemplateUrl);
		assertEquals(3, AppSettings.wrapperLevels);
		assertEquals("false", AppSettings.getUiParams().get("skipButtonVisible"));
		assertEquals("true", AppSettings.getExtras().get("closeDisplayButtonVisible"));
		AdConfig tracking = AppSettings.getTrackingByEvent().get("AdLoaded").get(0);
		// The tracking URL keeps its [eventName] placeholder unexpanded, and the interval is kept
		// as the string 60.
		assertEquals(server.base + "/track/[eventName]?app=inline", tracking.url);
		assertEquals("60", tracking.timeIntervalSec);
		assertEquals("{\"app\": \"inline\"}", tracking.headers.get("X-Brameno-Context"));
		assertEquals(server.base + "/vast/inline.xml?device=phone&gid=[googleAdId]", AppSettings.getAdMediationUrls().get(0).value);
		assertEquals("inline", AppSettings.vastTrackingHeaders.get("video").get("localhost").properties.get("X-Brameno-App"));
	}

	@Test
	public void badConfigVersionOrUnreachableServerIsANetworkError() throws Exception {
		// A config the SDK rejects and an unreachable server on port 1 both end in a single
		// AdError with errorCode NETWORK_ERROR.
		BrameNoAd.masterConfigUrl = server.base + "/config/bad-master.json";
		load("inline");
		assertEquals("[AdError]", events.toString());
		assertEquals("NETWORK_ERROR", errors.get("errorCode"));

		// events is cleared so the second load's events are checked on their own.
		events.clear();
		BrameNoAd.masterConfigUrl = "http://localhost:1/config/master.json";
		load("inline");
		assertEquals("[AdError]", events.toString());
		assertEquals("NETWORK_ERROR", errors.get("errorCode"));
	}

	@Test
	public void inlineAdLoadsWithTheSlotsHeadersAndAdvertisingId() throws Exception {
		BrameNoAd ad = load("inline");
		assertEquals("[AdLoaded]", events.toString());
		// The lookup prefix stops at gid=, and the next assertion checks that the [googleAdId]
		// placeholder was replaced by a non-empty value.
		AdServer.Request request = Host.request("/vast/inline.xml?device=phone&gid=");
		assertEquals("inline", request.header("X-brameno-slot"));
		assertFalse(request.uri.endsWith("gid="));
		assertEquals(15250, ad.response.totalDuration);
	}

	@Test
	public void wrapperIsFollowedToItsInlineAdAndNoAdIsAnError() throws Exception {
		BrameNoAd ad = load("wrapper");
		assertEquals("[AdLoaded]", events.toString());
		// A wrapper load requests both documents, and xmlResponse then holds both the wrapper's
		// VASTAdTagURI and the inline ad.
		assertTrue(Host.requested("/vast/wrapper.xml") && Host.requested("/vast/inline.xml"));
		assertTrue(ad.response.xmlResponse.contains("VASTAdTagURI") && ad.response.xmlResponse.contains("InLine"));

		events.clear();
		load("noad");
		assertEquals("[AdError]", events.toString());
		assertEquals("NO_AD", errors.get("errorCode"));
	}

	/**
	 * startAd only records the activity start, because Robolectric does not launch it. The intent
	 * is taken and the activity is built and set up by hand.
	 */
	BrameNoAdActivity show(BrameNoAd ad) {
		ad.startAd();
		Intent intent = shadowOf(app).getNextStartedActivity();
		return Robolectric.buildActivity(BrameNoAdActivity.class, intent).setup().get();
	}

	static void bridge(BrameNoAdActivity screen, String url) {
		WebView web = screen.adView.adWebView;
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
	}

	@Test
	public void shownAdTracksItsEventsAndStopsOnceWhenComplete() throws Exception {
		BrameNoAd ad = load("wrapper");
		BrameNoAdActivity screen = show(ad);
		// The activity loads the template URL from the config, not the ad document itself.
		assertEquals(server.base + "/brameno/template.html", shadowOf(screen.adView.adWebView).getLastLoadedUrl());

		bridge(screen, "vpaid://onAdImpression");
		// An impression sends tracking requests from the ad (with the advertising id), from the
		// wrapper and from the app config. They run in the background, so the test waits for all
		// three.
		Host.await(() -> Host.requested("/track/impression?gid=") && Host.requested("/track/wrapper-impression") && Host.requested("/track/app-AdImpression"));
		assertEquals("wrapper", Host.request("/track/wrapper-impression").header("X-brameno-app"));
		bridge(screen, "vpaid://onAdVideoComplete");
		Host.await(() -> events.contains("AdStopped") && Host.requested("/track/complete") && Host.requested("/track/wrapper-complete")
				&& Host.requested("/track/app-AdStopped"));
		assertEquals("AdStopped", Host.request("/track/app-AdStopped").header("X-brameno-event"));
		assertTrue(screen.isFinishing());
		// Back after the stop adds no event, so the list ends with a single AdStopped.
		screen.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[AdLoaded, AdImpression, AdVideoComplete, AdStopped]", events.toString());
	}

	@Test
	public void closeOrBackEndTheAdAndClickThroughOpensTheLandingPage() throws Exception {
		BrameNoAdActivity screen = show(load("inline"));
		bridge(screen, "vpaid://onAdClickThru?url=" + server.base + "/brameno/landing.html");
		Intent landing = shadowOf(app).getNextStartedActivity();
		// The click-through opens the landing page in a second BrameNoAdActivity. Backing out of
		// it finishes only that page and leaves the ad screen running.
		BrameNoAdActivity page = Robolectric.buildActivity(BrameNoAdActivity.class, landing).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		page.onBackPressed();
		assertTrue(page.isFinishing());
		assertFalse(screen.isFinishing());
		// A user close then stops the ad, and both close and click tracking are sent.
		bridge(screen, "vpaid://onAdUserClose");
		Host.await(() -> events.contains("AdStopped") && Host.requested("/track/close") && Host.requested("/track/click"));

		events.clear();
		screen = show(load("inline"));
		// Back on a loaded ad stops it directly, so only AdLoaded and AdStopped are recorded.
		screen.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[AdLoaded, AdStopped]", events.toString());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void expandedAdStandsAtTheGivenPosition() throws Exception {
		BrameNoAdActivity screen = show(load("inline"));
		bridge(screen, "vpaid://expand?width=100&height=50&x=10&y=20");
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) screen.adView.adContainer.getLayoutParams();
		// Width, height and margins are compared as one string, so a failure shows all four
		// values.
		assertEquals("100x50 at 10,20", params.width + "x" + params.height + " at " + params.leftMargin + "," + params.topMargin);
	}

	@Test
	public void stopAdFinishesTheActivityThatShowsTheAd() throws Exception {
		BrameNoAd ad = load("inline");
		BrameNoAdActivity screen = show(ad);
		// stopAd on the ad object reaches the activity it started and finishes it.
		ad.stopAd();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void eventIsTrackedAgainOnlyAfterItsInterval() {
		// Times are passed in ms. An interval of 60 allows a repeat once 60000 ms have passed:
		// 1000 then 61000 tracks, but 60999 does not. always never throttles, and never allows
		// only the first call for a key.
		AdTrackingController controller = new AdTrackingController(app, null);
		assertTrue(controller.shouldTrack("AdLoaded.master", 1000, "60"));
		assertFalse(controller.shouldTrack("AdLoaded.master", 60999, "60"));
		assertTrue(controller.shouldTrack("AdLoaded.master", 61000, "60"));
		assertTrue(controller.shouldTrack("AdStopped.app", 1000, "always"));
		assertTrue(controller.shouldTrack("AdStopped.app", 1000, "always"));
		assertTrue(controller.shouldTrack("AdError.x", 1000, "never"));
		assertFalse(controller.shouldTrack("AdError.x", 99999, "never"));
	}
}
