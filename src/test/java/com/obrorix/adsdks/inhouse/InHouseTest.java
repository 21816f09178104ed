/*
 * Robolectric tests of the in-house ad, driven through the static views of PerkInHouse and
 * PerkPreInHouse. Because nothing plays or loads by itself, the tests fire the touch, the video
 * completion and the end card's "closewindow:" link by hand. The startBreak helper resets the
 * shared shown count, starts a break with no countdown, and builds the activity from the started
 * intent. The results of each break are read from the shown count.
 */
package com.obrorix.adsdks.inhouse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.obrorix.BreakHost;
import com.obrorix.CommercialBreakSDK;
import com.obrorix.CommercialBreakSDKActivity;
import com.obrorix.CommercialBreakSDKUtils;

import adserver.Host;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

// The in-house ad: its video, click-through and end card
@RunWith(RobolectricTestRunner.class)
public class InHouseTest {

	/**
	 * The callback writes here, and each startBreak resets it to -1 so a stale count from an
	 * earlier break can't satisfy a wait.
	 */
	final int[] shown = { -1 };

	@Before
	public void start() throws Exception {
		BreakHost.start();
		// The shadow media player gets a 15000 ms duration and no preparation delay for the ad's
		// video address.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(BreakHost.server.base + "/media/ad.mp4"), new ShadowMediaPlayer.MediaInfo(15000, 0));
	}

	Activity startBreak(String placement) {
		shown[0] = -1;
		CommercialBreakSDK.showVideoAd(BreakHost.game, BreakHost.options("placement_name", placement, "show_countdown_screen", "false"), adsShown -> shown[0] = adsShown);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return Robolectric.buildActivity(CommercialBreakSDKActivity.class, intent).setup().get();
	}

	@Test
	public void adPlaysOpensItsClickThroughWithTheKeyAndEndsFromItsEndCard() throws Exception {
		Activity commercialBreak = startBreak("inhouse");
		// The video and end-card views are created after the ad data arrives, so the test waits
		// for both.
		Host.await(() -> PerkInHouse.adViewInHouse != null && PerkInHouse.m_webView != null);
		// The end card is loaded up front but stays hidden while the video plays.
		assertEquals(View.GONE, PerkInHouse.m_webView.getVisibility());
		assertEquals(BreakHost.server.base + "/cbs/endcard.html", shadowOf(PerkInHouse.m_webView).getLastLoadedUrl());

		long now = SystemClock.uptimeMillis();
		// A single ACTION_DOWN on the video opens the click-through, whose address must carry the
		// game key.
		PerkInHouse.adViewInHouse.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertEquals(BreakHost.server.base + "/track/inhouse-click?key=game-key", shadowOf(commercialBreak).getNextStartedActivity().getDataString());

		// Completing the video by hand is what brings the end card into view.
		shadowOf(PerkInHouse.adViewInHouse).getOnCompletionListener().onCompletion(null);
		assertEquals(View.VISIBLE, PerkInHouse.m_webView.getVisibility());
		// The end card's "closewindow:" link ends the ad, and the break reports one ad shown.
		shadowOf(PerkInHouse.m_webView).getWebViewClient().shouldOverrideUrlLoading(PerkInHouse.m_webView, "closewindow:");
		Host.await(() -> shown[0] == 1);

		// The next ad can't be had: the break ends without one
		Field adUrl = CommercialBreakSDKUtils.class.getDeclaredField("kInHouseAd_API_URL");
		// The private ad address is pointed at a path the local server has no file for.
		adUrl.setAccessible(true);
		adUrl.set(null, BreakHost.server.base + "/missing/ads.json");
		startBreak("inhouse");
		Host.await(() -> shown[0] == 0);
	}

	@Test
	public void preloadedAdPlaysInTheNextBreak() throws Exception {
		startBreak("inhouse-cached");
		// The first break on the cached placement shows nothing and only preloads, so the test
		// waits for both the zero count and the availability flag.
		Host.await(() -> shown[0] == 0 && PerkPreInHouse.m_bIsAdAvailable);

		startBreak("inhouse-cached");
		// The second break plays the preloaded media player, whose completion is then fired by
		// hand.
		Host.await(() -> PerkPreInHouse.mediaPlayer.isPlaying());
		shadowOf(PerkPreInHouse.mediaPlayer).invokeCompletionListener();
		assertEquals(View.VISIBLE, PerkPreInHouse.m_webView.getVisibility());
		// The end card must be attached to the same parent view the ad uses.
		assertSame(PerkPreInHouse.m_parentView, PerkPreInHouse.m_webView.getParent());
		shadowOf(PerkPreInHouse.m_webView).getWebViewClient().shouldOverrideUrlLoading(PerkPreInHouse.m_webView, "closewindow:");
		Host.await(() -> shown[0] == 1);
		assertTrue(BreakHost.events.contains("ad_finished {sdk=inhouse, shown=true}"));
	}
}
