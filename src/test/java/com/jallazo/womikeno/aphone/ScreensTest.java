/*
 * Tests the settings screen, the web page activity and the version prompt, each built directly
 * with Robolectric on top of an app launched fresh before every test. The tap helper turns a click
 * into the intent the screen started, and open builds a web page from such an intent. Each test
 * therefore checks what a screen asks Android to start, instead of following it through.
 * Notification pages are checked through the reports recorded by the account server that
 * Start.launch began.
 */
package com.jallazo.womikeno.aphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jallazo.womikeno.aphone.utils.UserLoginLogout;
import com.jallazo.womikeno.aphone.utils.Utils;

import java.net.URL;
import java.util.Map;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

// Settings, the web pages and the version prompt
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	/**
	 * Replaced before every test; its context supplies system services, and it is the activity
	 * given to the login helper.
	 */
	UnityPlayerActivity game;

	@Before
	public void start() throws Exception {
		game = Start.launch();
	}

	/**
	 * Returns null when the click started nothing, which the no-connection check relies on;
	 * AppStartTest uses it too.
	 */
	static Intent tap(android.app.Activity screen, int id) {
		screen.findViewById(id).performClick();
		return shadowOf(screen).getNextStartedActivity();
	}

	/**
	 * setup() takes the activity through create, start and resume, so its web view has already
	 * been given its URL when this returns.
	 */
	WebViewActivity open(Intent intent) {
		return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
	}

	@Test
	public void settingsOpensTermsAndPrivacyOnTheServersPagesAndRatesInTheStore() throws Exception {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// Each link starts WebViewActivity with a title extra; the action bar must show that
		// title, and the page fetched from the loaded URL must carry it as its HTML title.
		for (int id : new int[] { R.id.tv_terms_settings, R.id.tv_privacy_settings }) {
			Intent intent = tap(settings, id);
			WebViewActivity page = open(intent);
			String title = intent.getStringExtra("title");
			assertEquals(title, page.getActionBar().getTitle());
			String url = shadowOf(page.webview).getLastLoadedUrl();
			// With "\\A" as the delimiter, Scanner returns the whole stream as one token.
			assertTrue(new Scanner(new URL(url).openStream()).useDelimiter("\\A").next().contains("<title>" + title + "</title>"));
		}
		assertEquals("market://details?id=com.jallazo.womikeno.aphone", tap(settings, R.id.tv_rate_JJ).getDataString());

		// With no active network, tapping terms starts nothing and a toast gives the reason
		// instead.
		shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals(null, tap(settings, R.id.tv_terms_settings));
		assertEquals("You don't have active data connection.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void notificationPageReportsItsIdsWithTheUserWhenLoggedIn() {
		// An empty url and title with notification and device ids; opening the page reports those
		// ids to the account server.
		Intent intent = new Intent().putExtra("url", "").putExtra("title", "").putExtra("notification_id", "n1").putExtra("device_id", "d1");
		open(intent);
		Start.settle();
		// The server keeps each report as a map, and the last one belongs to this open; before
		// login there is no uid, so the joined text ends in "null".
		Map<String, String> sent = Start.server.notifications.get(Start.server.notifications.size() - 1);
		assertEquals("n1/d1/null", sent.get("notification_id") + "/" + sent.get("device_id") + "/" + sent.get("uid"));

		// After this login, prefUserId holds the id that the next report must carry as uid.
		new UserLoginLogout(game).LoginUserWithFBData("fb-token", "fb7", "hal@example.com");
		Start.settle();
		open(intent.putExtra("notification_id", "n2"));
		Start.settle();
		sent = Start.server.notifications.get(Start.server.notifications.size() - 1);
		assertEquals("n2/" + Utils.sharedPreferences.getString("prefUserId", ""), sent.get("notification_id") + "/" + sent.get("uid"));
	}

	@Test
	public void webPageUrlRules() {
		Intent intent = new Intent().putExtra("url", "http://localhost:8086/terms").putExtra("title", "");
		WebViewActivity page = open(intent);
		// An empty title extra makes the action bar fall back to "Keno".
		assertEquals("Keno", page.getActionBar().getTitle());
		WebView web = page.webview;
		WebViewClient client = shadowOf(web).getWebViewClient();

		// The client's rules: tel opens the dialer, mailto puts the address in EXTRA_EMAIL, an
		// http URL loads in the same view and keeps the page open, and a market URL is handed on
		// and finishes the page.
		client.shouldOverrideUrlLoading(web, "tel:5551234");
		Intent dial = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL + " tel:5551234", dial.getAction() + " " + dial.getDataString());
		client.shouldOverrideUrlLoading(web, "mailto:help@example.com");
		assertEquals("help@example.com", shadowOf(page).getNextStartedActivity().getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		client.shouldOverrideUrlLoading(web, "http://localhost:8086/privacy");
		assertEquals("http://localhost:8086/privacy", shadowOf(web).getLastLoadedUrl());
		assertFalse(page.isFinishing());
		client.shouldOverrideUrlLoading(web, "market://details?id=x");
		assertEquals("market://details?id=x", shadowOf(page).getNextStartedActivity().getDataString());
		assertTrue(page.isFinishing());

		// Each of these schemes only closes the page, so a fresh page is opened for each one.
		for (String closing : new String[] { "fbconnect:", "forgetpasswdcancel://" }) {
			page = open(intent);
			shadowOf(page.webview).getWebViewClient().shouldOverrideUrlLoading(page.webview, closing);
			assertTrue(closing, page.isFinishing());
		}
	}

	@Test
	public void versionPromptIsOptionalUnlessForcedAndUpdateOpensTheStore() {
		// Without the force extra the close button is visible and back is ignored, so only that
		// button finishes the prompt.
		VersionCheckActivity prompt = Robolectric.buildActivity(VersionCheckActivity.class).setup().get();
		assertEquals(View.VISIBLE, prompt.findViewById(R.id.ib_close_versionUpdate).getVisibility());
		assertEquals("market://details?id=com.jallazo.womikeno.aphone", tap(prompt, R.id.btn_versionUpdate).getDataString());
		prompt.onBackPressed();
		assertFalse(prompt.isFinishing());
		tap(prompt, R.id.ib_close_versionUpdate);
		assertTrue(prompt.isFinishing());

		// With force true the close button is GONE.
		Intent force = new Intent().putExtra("force", true);
		prompt = Robolectric.buildActivity(VersionCheckActivity.class, force).setup().get();
		assertEquals(View.GONE, prompt.findViewById(R.id.ib_close_versionUpdate).getVisibility());
	}
}
