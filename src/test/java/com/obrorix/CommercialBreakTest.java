/*
 * Robolectric tests that drive the commercial break SDK's static calls and check its callbacks,
 * its events in BreakHost.events and the requests recorded by the local HTTP server. Every test
 * first runs BreakHost.start(), which initialises the SDK with the game key. Tests steer the SDK
 * by overwriting static fields of CommercialBreakSDKUtils, some private ones through reflection.
 * Breaks are either run through BreakHost.playBreak or built by hand from the activity intent that
 * showVideoAd starts, with the main looper advanced by hand.
 */
package com.obrorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import adserver.Host;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// The commercial break SDK's API against the API server's stand-in
@RunWith(RobolectricTestRunner.class)
public class CommercialBreakTest {

	@Before
	public void start() throws Exception {
		// The init test performs no steps of its own, so everything it checks (saved key, init
		// callback event, init request) comes from this call.
		BreakHost.start();
	}

	@Test
	public void initSavesTheKeyAppliesTheServersDefaultsAndSendsTheInitEvent() {
		// The "" default turns a key that was never saved into a plain mismatch instead of a null.
		assertEquals("game-key", BreakHost.game.getSharedPreferences("CommercialBreakSDK", Context.MODE_PRIVATE).getString("CommercialBreakSDKKey", ""));
		assertTrue(BreakHost.events.contains("init callback"));
		// These static defaults are checked right after init, with no break played.
		assertEquals(3, CommercialBreakSDKActivity.m_nDefaultMaxAds);
		assertFalse(CommercialBreakSDKActivity.m_bIsDisabledShowCountdownScreenDefault);
		// The init request must carry the game key as Api-Key and a semicolon-separated
		// Device-Info naming the OS.
		assertEquals("game-key", Host.request("/cbs/waterfalls/init.json").header("Api-Key"));
		assertTrue(Host.request("/cbs/waterfalls/init.json").header("Device-Info").contains("os_name=Android;"));
	}

	@Test
	public void freshInitSendsTheSameDeviceInfoWithBothRequests() throws Exception {
		// Blanking the private cached device info and the recorded requests means the info
		// compared below is built and sent by this second start alone.
		Field deviceInfo = CommercialBreakSDKUtils.class.getDeclaredField("m_sDeviceInfo");
		deviceInfo.setAccessible(true);
		deviceInfo.set(null, "");
		BreakHost.server.requests.clear();
		// A placement used nowhere else lets this start's waterfall request be found by its URI.
		CommercialBreakSDKUtils.m_placement_id = "fresh";
		BreakHost.start();
		// The waterfall request goes out after init on its own thread, so the test waits for it
		// before reading headers.
		Host.await(() -> Host.requested("placement=fresh"));
		String info = Host.request("/cbs/waterfalls/init.json").header("Device-Info");
		assertEquals(info, Host.request("placement=fresh").header("Device-Info"));
		// A limit of -1 keeps trailing empty pieces, so pieces minus one counts occurrences even
		// at the end: "os;sdk_version=1.3.0" splits into 2 pieces, giving 1.
		assertEquals(1, info.split("sdk_version=", -1).length - 1);
		assertTrue(info.endsWith(";sdk_version=1.3.0"));
	}

	/**
	 * Asks availability first and then cache status, waiting for each callback before the next,
	 * and returns [available, cached]; null in a slot means not answered yet.
	 */
	Boolean[] ask() throws Exception {
		final Boolean[] answers = new Boolean[2];
		CommercialBreakSDK.isCommercialBreakAvailable(BreakHost.game, available -> answers[0] = available);
		Host.await(() -> answers[0] != null);
		CommercialBreakSDK.isCommercialBreakAdCached(BreakHost.game, cached -> answers[1] = cached);
		Host.await(() -> answers[1] != null);
		return answers;
	}

	@Test
	public void availabilityAndCacheFollowTheWaterfallOrFailOnAServerError() throws Exception {
		CommercialBreakSDK.setPlacement("mixed");
		// On the "mixed" placement a break is available, but no ad is cached yet.
		assertEquals("[true, false]", Arrays.toString(ask()));

		// Both asked at once, the availability answered first: the answers stay apart
		final Boolean[] answers = new Boolean[2];
		// Pending main-thread work from the previous questions is drained first, so it can't
		// answer the pair below.
		shadowOf(Looper.getMainLooper()).idle();
		CommercialBreakSDK.isCommercialBreakAvailable(BreakHost.game, available -> answers[0] = available);
		Host.awaitPosted();
		CommercialBreakSDK.isCommercialBreakAdCached(BreakHost.game, cached -> answers[1] = cached);
		// Only the later callback is awaited; the assert then shows the first was answered too and
		// kept its own value.
		Host.await(() -> answers[1] != null);
		assertEquals("[true, false]", Arrays.toString(answers));
		// After a fan ad is preloaded, the same questions report it cached.
		BreakHost.preload("fan-cached");
		assertEquals("[true, true]", Arrays.toString(ask()));
		// The local server answers 404 for a path with no data file, so both questions must fail
		// to false.
		CommercialBreakSDKUtils.kWaterfall_API_URL = BreakHost.server.base + "/missing";
		assertEquals("[false, false]", Arrays.toString(ask()));
	}

	@Test
	public void setPlacementIsSentWithTheNextWaterfallRequest() throws Exception {
		CommercialBreakSDK.setPlacement("level_end");
		// An empty placement is sent as "default".
		Host.await(() -> Host.requested("/cbs/waterfalls.json?placement=level_end"));
		CommercialBreakSDK.setPlacement("");
		Host.await(() -> Host.requested("/cbs/waterfalls.json?placement=default"));
	}

	@Test
	public void breakPlaysTheWaterfallInOrderUntilMaxAds() throws Exception {
		// max_ads 2 ends the break after two shown ads even though the waterfall has more.
		int shown = BreakHost.playBreak(BreakHost.options("placement_name", "mixed", "max_ads", "2", "show_countdown_screen", "false"));
		assertEquals(2, shown);
		// Entries with shown=false are passed over and not counted: unknown and the first fan
		// fail, the second fan and aerserv show, and the break stops with ads_shown=2. The sublist
		// drops everything logged before the first ad.
		assertEquals("[ad_started {sdk=unknown}, ad_finished {sdk=unknown, shown=false}, ad_started {sdk=fan}, ad_finished {sdk=fan, shown=false},"
				+ " ad_started {sdk=fan}, ad_finished {sdk=fan, shown=true}, ad_started {sdk=aerserv}, ad_finished {sdk=aerserv, shown=true},"
				+ " commercial_break_finished {ads_shown=2}]", BreakHost.events.subList(BreakHost.events.indexOf("ad_started {sdk=unknown}"), BreakHost.events.size()).toString());
		// The start event records the placement together with the device checks.
		assertTrue(BreakHost.events.contains("commercial_break_started {jailbreak=false, placement=mixed, vm=false}"));
	}

	@Test
	public void closeButtonEndsTheBreakDuringTheCountdown() throws Exception {
		// -1 tells "callback never ran" apart from a break that showed 0 ads.
		final int[] shown = { -1 };
		CommercialBreakSDK.showVideoAd(BreakHost.game, BreakHost.options("placement_name", "closed", "close_button", "true"), adsShown -> shown[0] = adsShown);
		// showVideoAd only records the intent under Robolectric, so the activity is built from
		// that intent.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		CommercialBreakSDKActivity commercialBreak = Robolectric.buildActivity(CommercialBreakSDKActivity.class, intent).setup().get();
		// One second into the countdown screen, while the close button should be showing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		ViewGroup screen = commercialBreak.m_parentView;
		// The close button is expected as the first child of the parent view while the countdown
		// screen is still attached.
		View close = screen.getChildAt(0);
		assertTrue(close instanceof ImageView && commercialBreak.m_countdownScreen.getParent() == screen);
		close.performClick();
		// Closing reports zero ads at once and finishes the activity.
		assertEquals(0, shown[0]);
		assertTrue(commercialBreak.isFinishing());
		// Time runs past the countdown, and real time for background threads; no waterfall request
		// for this placement may follow.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Thread.sleep(500);
		assertFalse(Host.requested("placement=closed"));
	}

	@Test
	public void blockedAdDomainReachesTheAdBlockCallback() throws Exception {
		final boolean[] blocked = { false };
		// The callback is set before the break so that a detection during the waterfall request
		// can reach it.
		CommercialBreakSDK.setCommercialBreakSDKAdBlockCallback(() -> blocked[0] = true);
		// The local server answers any /blocked/ path with status 451 and a block page.
		CommercialBreakSDKUtils.kWaterfall_API_URL = BreakHost.server.base + "/blocked/waterfalls";
		assertEquals(0, BreakHost.playBreak(BreakHost.options("show_countdown_screen", "false")));
		// The callback may arrive after the break has ended, so it is awaited.
		Host.await(() -> blocked[0]);
		assertTrue(BreakHost.events.contains("adblock_detected"));
	}
}
