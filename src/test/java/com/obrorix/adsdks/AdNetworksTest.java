/*
 * Robolectric tests that run breaks through each ad network's adapter against the local server.
 * For most networks, playsPreloadedAndDirectAds first preloads a cached ad, checks that a break is
 * available, and plays it. During playback the refreshAndAsk hook fires the adapter's refresh
 * timer and asks for cache status. It then waits for the next preload and plays the network's
 * direct placement, where a no-fill must precede the shown ad. The yume test only plays the
 * preloaded and direct breaks, and a Rhythm test checks that a failed video counts as no ad.
 */
package com.obrorix.adsdks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.CountDownTimer;

import com.obrorix.BreakHost;
import com.obrorix.CommercialBreakSDK;

import adserver.Host;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Each ad network's adapter in a break: its preloaded ad, a no-fill passed over, its direct ad
@RunWith(RobolectricTestRunner.class)
public class AdNetworksTest {

	@Before
	public void start() throws Exception {
		BreakHost.start();
	}

	/**
	 * Events are cleared so the checks after each break see only that break's events.
	 */
	int playBreak(String placement) throws Exception {
		BreakHost.events.clear();
		return BreakHost.playBreak(BreakHost.options("placement_name", placement, "show_countdown_screen", "false"));
	}

	// The adapter's hourly refresh fires, and the game asks for a cached ad, while the preloaded ad plays
	static Runnable refreshAndAsk(String adapter) {
		return () -> {
			try {
				// The adapter's private timer is static for most adapters and read with a null
				// target. For AdColony it lives on the instance from sharedManager(). Calling
				// onFinish directly runs the hourly refresh without waiting.
				Class<?> type = Class.forName("com.obrorix.adsdks." + adapter);
				Field timer = type.getDeclaredField("m_countDownTimer");
				timer.setAccessible(true);
				((CountDownTimer) timer.get(adapter.endsWith("AdColonyPreAd") ? type.getMethod("sharedManager").invoke(null) : null)).onFinish();
				final Boolean[] cached = { null };
				CommercialBreakSDK.isCommercialBreakAdCached(BreakHost.game, isCached -> cached[0] = isCached);
				Host.await(() -> cached[0] != null);
			} catch (Exception e) {
				// The checked exceptions from reflection are rethrown unchecked because a Runnable
				// can't declare them.
				throw new AssertionError(e);
			}
		};
	}

	// A break plays the preloaded ad to its end though the hourly refresh comes meanwhile; once the
	// next is preloaded, a break passes over a no-fill to the direct ad
	void playsPreloadedAndDirectAds(String network, String adapter) throws Exception {
		BreakHost.preload(network + "-cached");
		final Boolean[] available = { null };
		CommercialBreakSDK.isCommercialBreakAvailable(BreakHost.game, isAvailable -> available[0] = isAvailable);
		Host.await(() -> available[0] != null);
		assertTrue(available[0]);
		// Exactly one ad must still count as shown even though the refresh and the cache question
		// come mid-play.
		BreakHost.whilePlaying = refreshAndAsk(adapter);
		assertEquals(1, playBreak(network + "-cached"));
		// The direct break runs only once the next ad is cached, so the break below is played with
		// it already in the cache.
		BreakHost.awaitCached();
		assertEquals(1, playBreak(network));
		// Removing the ad_started entries puts the finished entries side by side: "ad_started
		// {sdk=fan}, ad_finished {sdk=fan, shown=false}" becomes "ad_finished {sdk=fan,
		// shown=false}", so the no-fill must be followed directly by the shown ad.
		String finished = BreakHost.events.toString().replaceAll("ad_started \\{sdk=\\w+\\}, ", "");
		assertTrue(finished, finished.contains("ad_finished {sdk=" + network + ", shown=false}, ad_finished {sdk=" + network + ", shown=true}"));
	}

	@Test
	public void aerserv() throws Exception {
		playsPreloadedAndDirectAds("aerserv", "aerserv.PerkAerservPreAd");
	}

	@Test
	public void ima() throws Exception {
		playsPreloadedAndDirectAds("ima", "ima.PerkIMAPreAd");
	}

	@Test
	public void tremor() throws Exception {
		playsPreloadedAndDirectAds("tremor", "tremor.PerkTremorPreAd");
	}

	@Test
	public void rhythm() throws Exception {
		playsPreloadedAndDirectAds("rhythm", "rhythm.PerkRhythmPreAd");
	}

	@Test
	public void rhythmVideoThatFailsIsNotCountedAsShown() throws Exception {
		// A Rhythm video that reports an error must leave the break with zero shown ads.
		BreakHost.rhythmReport = "vpaid://onAdError";
		assertEquals(0, playBreak("rhythm"));
	}

	@Test
	public void adcolony() throws Exception {
		playsPreloadedAndDirectAds("adcolony", "adcolony.PerkAdColonyPreAd");
	}

	@Test
	public void fan() throws Exception {
		playsPreloadedAndDirectAds("fan", "fan.PerkFANPreAd");
	}

	@Test
	public void misavo() throws Exception {
		playsPreloadedAndDirectAds("misavo", "misavo.PerkMisavoPreAd");
	}

	@Test
	public void yume() throws Exception {
		// yume skips the availability check, the refresh hook and the no-fill order check,
		// asserting only the shown counts.
		BreakHost.preload("yume-cached");
		assertEquals(1, playBreak("yume-cached"));
		BreakHost.awaitCached();
		assertEquals(1, playBreak("yume"));
	}
}
