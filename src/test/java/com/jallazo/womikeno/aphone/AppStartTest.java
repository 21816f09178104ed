/*
 * Launches the app through Start's host, then checks that a device id was stored. It then writes
 * point and token balances into the shared preferences and opens the game's menu. Each menu entry
 * is checked by the intent its tap starts, and back removes the menu.
 */
package com.jallazo.womikeno.aphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.jallazo.womikeno.aphone.utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

// The start and the menu that the game opens over it
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void startShowsMenuWithBalancesAndItsEntriesOpenTheirPages() throws Exception {
		// Start.launch builds UnityPlayerActivity through its whole lifecycle, so the device id
		// checked next must have been saved during that setup.
		UnityPlayerActivity game = Start.launch();
		assertTrue(Utils.sharedPreferences.getString("device_id", "").length() > 0);

		// Balances are stored as strings; the menu shows 1234567 grouped as 1,234,567, while 12
		// needs no separator.
		Utils.editor.putString("availablePoints", "1234567").putString("availableTokens", "12").commit();
		game.showMenu();
		// Idling runs the work posted by showMenu, so the balance views exist and are filled
		// before they are looked up.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1,234,567", ((TextView) game.findViewById(R.id.spendPointsText)).getText().toString());
		assertEquals("12", ((TextView) game.findViewById(R.id.spendTokenText)).getText().toString());

		// The settings intent is also built into a real activity, to read the version label it
		// shows.
		Intent settings = ScreensTest.tap(game, R.id.menuSettings);
		assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
		SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class, settings).setup().get();
		assertEquals("v1.0", ((TextView) screen.findViewById(R.id.tv_appVersion_settings)).getText().toString());
		assertEquals(MyAccountActivity.class.getName(), ScreensTest.tap(game, R.id.menuMyAccount).getComponent().getClassName());

		assertEquals("https://play.google.com/store/apps/details?id=com.juteralabs.perktv&hl=en", ScreensTest.tap(game, R.id.perkTV).getDataString());
		assertEquals("market://details?id=com.jutera.perkwallet.aphone", ScreensTest.tap(game, R.id.spendPointsBtn).getDataString());
		assertEquals("market://details?id=com.jutera.perkwallet.aphone", ScreensTest.tap(game, R.id.spendTokensLayout).getDataString());

		// After back and an idle, findViewById returns null, so the menu's views have left the
		// activity's hierarchy rather than being hidden.
		game.onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(null, game.findViewById(R.id.spendPointsText));
	}
}
