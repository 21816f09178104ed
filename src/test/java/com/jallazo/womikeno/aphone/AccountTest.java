/*
 * Tests the app's account code, launched by Start.launch, against the local AccountServer. Tests
 * seed users straight into the server's map, call UserLoginLogout or SyncUserProfile, and let
 * Start.settle finish the background work. Results are read from saved preferences, the server's
 * user records, the dialogs and toasts Robolectric captured, and the messages UnityPlayer
 * collected. The answer helper runs a task's pre and post steps with a chosen result, to reach
 * answers the server does not give.
 */
package com.jallazo.womikeno.aphone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;

import com.jallazo.womikeno.aphone.async.SyncUserProfile;
import com.jallazo.womikeno.aphone.utils.UserLoginLogout;
import com.jallazo.womikeno.aphone.utils.Utils;
import com.unity3d.player.UnityPlayer;

import accountserver.AccountServer;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

// Log-in, registration, Facebook log-in, profile sync and log-out against the account server's stand-in
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	UnityPlayerActivity game;

	@Before
	public void start() throws Exception {
		// Each test gets its activity from Start.launch.
		game = Start.launch();
	}

	/**
	 * Stores the user under its email with 1200 perks, 30 tokens and 5 tickets. The id comes from
	 * the email's hash, so it is the same for the same address.
	 */
	AccountServer.User user(String email, String password) {
		AccountServer.User user = new AccountServer.User();
		user.id = "u" + email.hashCode();
		user.email = email;
		user.password = password;
		user.availablePerks = 1200;
		user.availableTokens = 30;
		user.ticketBalance = 5;
		Start.server.users.put(email, user);
		return user;
	}

	/**
	 * Gives title and message of the latest alert dialog, or an empty string when it is no longer
	 * showing. At least one alert dialog must have been created, or the call on null throws.
	 */
	static String dialog() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog.isShowing() ? shadowOf(dialog).getTitle() + ": " + shadowOf(dialog).getMessage() : "";
	}

	// Runs the log-in or registration task's ends on the answer that its request returned
	static void answer(UserLoginLogout login, String task, String result) throws Exception {
		// task is the simple name of a nested class. getDeclaredConstructor(UserLoginLogout.class)
		// finds an inner class's constructor, whose hidden first parameter is the outer instance.
		Class<?> type = Class.forName(UserLoginLogout.class.getName() + "$" + task);
		Constructor<?> create = type.getDeclaredConstructor(UserLoginLogout.class);
		create.setAccessible(true);
		Object running = create.newInstance(login);
		Method pre = type.getDeclaredMethod("onPreExecute"), post = type.getDeclaredMethod("onPostExecute", String.class);
		pre.setAccessible(true);
		post.setAccessible(true);
		// doInBackground is skipped, so no request is made. pre runs before post, in the order
		// AsyncTask uses.
		pre.invoke(running);
		post.invoke(running, result);
	}

	/**
	 * Every message checked here is sent to the AndroidBridge object as method(args).
	 */
	static boolean unityGot(String message) {
		return UnityPlayer.messages.contains("AndroidBridge." + message);
	}

	@Test
	public void emailLogInSavesSessionSyncsProfileAndAssignsDevice() {
		AccountServer.User user = user("ann@example.com", "secret1");
		new UserLoginLogout(game).loginWithEmailPass("ann@example.com", "secret1");
		Start.settle();

		assertEquals(user.id, Utils.sharedPreferences.getString("prefUserId", ""));
		assertEquals("ann@example.com", Utils.sharedPreferences.getString("prefEmailId", ""));
		assertFalse(Utils.sharedPreferences.getString("prefAccess_token", "").isEmpty());
		assertFalse(Utils.sharedPreferences.getString("prefRefreshAccess_token", "").isEmpty());
		// The expiry is stored as a long under prefExpiresIn.
		assertEquals(3600, Utils.sharedPreferences.getLong("prefExpiresIn", 0));
		assertEquals("1200", Utils.sharedPreferences.getString("availablePoints", ""));
		// The device id saved locally must appear in the user's device list on the server.
		assertTrue(user.devices.contains(Utils.sharedPreferences.getString("device_id", "")));
		assertTrue(unityGot("LoginSuccessful(\"success\")"));
		// UpdateUserData carries perks@tickets, here 1200@5 from the seeded user. Tokens are not
		// part of it.
		assertTrue(unityGot("UpdateUserData(\"1200@5\")"));
	}

	@Test
	public void logInChecksInputAndShowsTheServersMessage() throws Exception {
		user("bob@example.com", "secret1");
		UserLoginLogout login = new UserLoginLogout(game);
		login.loginWithEmailPass("", "secret1");
		assertEquals("Invalid Input: Enter Email ID", dialog());
		login.loginWithEmailPass("bob@example.com", "");
		assertEquals("Invalid Input: Enter Password", dialog());
		// The password check comes before the address check: not an address with abc12 reports the
		// password.
		login.loginWithEmailPass("not an address", "abc12");
		assertEquals("Invalid Input: The Password is invalid", dialog());
		login.loginWithEmailPass("not an address", "secret1");
		assertEquals("Invalid Input: Please use a valid Email ID or Password for Log In!", dialog());
		// A wrong password reaches the server, shows the server's message, and stores no user id.
		login.loginWithEmailPass("bob@example.com", "wrong12");
		Start.settle();
		assertEquals("Invalid Access!: Invalid email or password", dialog());
		assertEquals("", Utils.sharedPreferences.getString("prefUserId", ""));
		answer(login, "emailLogin", null);
		// With a null answer, the latest dialog is not left showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// With no active network, log-in stops at once with a toast, before any request.
		shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		login.loginWithEmailPass("bob@example.com", "secret1");
		assertEquals("You don't have active data connection!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void registrationCreatesTheAccountOnceAndRefusesPlusSigns() throws Exception {
		UserLoginLogout login = new UserLoginLogout(game);
		// Registration checks length before the address: abc12 with a valid address fails on
		// length, while cat@ with a valid password fails on format.
		login.RegisterWithEmailPass("cat@example.com", "abc12");
		assertEquals("Invalid Input: The Password field must be at least 6 characters in length.", dialog());
		login.RegisterWithEmailPass("cat@", "secret1");
		assertEquals("Invalid Email ID: Please use a valid Email ID!", dialog());

		login.RegisterWithEmailPass("cat@example.com", "secret1");
		Start.settle();
		// A successful registration also logs the user in: the session is saved, the device is
		// assigned, and zero balances are sent as 0@0.
		assertEquals("Keno: Thanks for Signing Up!", dialog());
		AccountServer.User user = Start.server.users.get("cat@example.com");
		assertEquals(user.id, Utils.sharedPreferences.getString("prefUserId", ""));
		assertEquals(3600, Utils.sharedPreferences.getLong("prefExpiresIn", 0));
		assertTrue(user.devices.contains(Utils.sharedPreferences.getString("device_id", "")));
		assertTrue(unityGot("LoginSuccessful(\"success\")"));
		assertTrue(unityGot("UpdateUserData(\"0@0\")"));

		// A second registration for the same address is refused whatever the password, and an
		// address with a plus sign is refused with its own message.
		login.RegisterWithEmailPass("cat@example.com", "other12");
		Start.settle();
		assertEquals("Already Registered: You are already registered with us. Please Log-in instead or try Forgot Password!", dialog());
		login.RegisterWithEmailPass("cat+1@example.com", "secret1");
		Start.settle();
		assertEquals("Email Not Allowed: Emails with + sign are not allowed!", dialog());

		// An error with other texts, and no answer at all
		answer(login, "EmailRegistration", "{\"error\": \"Invalid password\", \"message\": \"Too short\"}");
		// When the error text is not one the code recognises, the latest dialog is not showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		answer(login, "EmailRegistration", null);
		assertEquals("Error: Something is wrong! Please try relaunching the app!", dialog());
	}

	@Test
	public void facebookLogInCreatesOrFindsTheUser() {
		new UserLoginLogout(game).LoginUserWithFBData("fb-token", "fb42", "dan@example.com");
		Start.settle();
		String userId = Utils.sharedPreferences.getString("prefUserId", "");
		assertFalse(userId.isEmpty());
		assertEquals("facebook", Utils.sharedPreferences.getString("loginCheck", ""));
		assertEquals("dan@example.com", Utils.sharedPreferences.getString("prefEmailId", ""));
		// The Facebook path stores its expiry under prefExpires_in, a different key from the email
		// path's prefExpiresIn.
		assertEquals(3600, Utils.sharedPreferences.getLong("prefExpires_in", 0));
		assertTrue(unityGot("LoginSuccessful(\"success\")"));

		new UserLoginLogout(game).LoginUserWithFBData("fb-token", "fb42", "dan@example.com");
		Start.settle();
		// A second log-in with the same Facebook id finds the existing user, so the stored id does
		// not change.
		assertEquals(userId, Utils.sharedPreferences.getString("prefUserId", ""));

		// Cleared so that the fail message can only come from the next attempt.
		UnityPlayer.messages.clear();
		new UserLoginLogout(game).LoginUserWithFBData("", "fb43", "eve@example.com");
		Start.settle();
		// An empty access token is refused with a dialog, and Unity is told the log-in failed.
		assertEquals("Error!: Facebook user id and access token are required", dialog());
		assertTrue(unityGot("LoginSuccessful(\"fail\")"));
	}

	@Test
	public void profileSyncSavesBalancesOrSendsZerosWhenUnreadable() {
		user("fay@example.com", "secret1");
		new UserLoginLogout(game).loginWithEmailPass("fay@example.com", "secret1");
		Start.settle();
		// Tokens change only on the server. The sync stores the new 45 locally, while the message
		// stays 1200@5 because it carries perks and tickets.
		Start.server.users.get("fay@example.com").availableTokens = 45;
		UnityPlayer.messages.clear();
		new SyncUserProfile(game).execute(Utils.sharedPreferences.getString("prefAccess_token", ""));
		Start.settle();
		assertEquals("45", Utils.sharedPreferences.getString("availableTokens", ""));
		assertEquals("[AndroidBridge.UpdateUserData(\"1200@5\")]", UnityPlayer.messages.toString());

		// An unknown token is an authorization failure: nothing is stored or sent
		new SyncUserProfile(game).execute("unknown");
		Start.settle();
		// Still only the one message from the first sync, so an unknown token sent nothing.
		assertEquals(1, UnityPlayer.messages.size());
		new SyncUserProfile(game).execute("not a token");
		Start.settle();
		// For not a token, the sync still sends zeros, as 0@0.
		assertTrue(unityGot("UpdateUserData(\"0@0\")"));
	}

	@Test
	public void logOutFromSettingsUnassignsDeviceClearsSessionAndClosesSettings() {
		AccountServer.User user = user("gus@example.com", "secret1");
		new UserLoginLogout(game).loginWithEmailPass("gus@example.com", "secret1");
		Start.settle();
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		settings.findViewById(R.id.tv_login_signup_settings).performClick();
		// The negative button cancels, so nothing is logged out and settings stays open.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Start.settle();
		assertFalse(settings.isFinishing());

		settings.findViewById(R.id.tv_login_signup_settings).performClick();
		// The positive button logs out: the device is unassigned, the session is cleared, points
		// reset to 0, Unity is asked for its login window, and settings closes.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Start.settle();
		assertTrue(user.devices.isEmpty());
		// The default of x shows these keys are stored as empty strings, not removed.
		assertEquals("", Utils.sharedPreferences.getString("prefUserId", "x"));
		assertEquals("", Utils.sharedPreferences.getString("prefAccess_token", "x"));
		assertEquals("0", Utils.sharedPreferences.getString("availablePoints", ""));
		assertTrue(unityGot("NeedLoginWindowUnity(\"\")"));
		assertTrue(settings.isFinishing());
	}
}
