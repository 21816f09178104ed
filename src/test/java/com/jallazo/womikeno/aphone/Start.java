/*
 * Runs the app under Robolectric as an interactive host. launch starts the account server and
 * UnityPlayerActivity, and run reads one command per line from standard input. After each command,
 * settle lets time pass and builds the activities that were started onto the screens stack. show
 * then prints the top screen's visible views, any showing dialog, a new toast and the Unity
 * messages not yet printed. The tests share this static state through launch, settle and tap;
 * launch resets it, so it comes first.
 */
package com.jallazo.womikeno.aphone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.jallazo.womikeno.aphone.utils.AppConstants;
import com.jallazo.womikeno.aphone.utils.UserLoginLogout;
import com.unity3d.player.UnityPlayer;

import accountserver.AccountServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start, with Robolectric as Android's host: launches UnityPlayerActivity and, in the
 * game's place, reads the game's calls and a player's taps from standard input. After each it
 * prints the screen and the messages that reached Unity. The tests use its host helpers.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	/**
	 * Activities in the order they opened; the last is the screen that tap, back and show act on.
	 */
	static final List<Activity> screens = new ArrayList<Activity>();
	/**
	 * How many toasts and Unity messages were already printed, so show prints only what is new.
	 */
	static int toasts, unityMessages;
	static AccountServer server;

	/**
	 * Runs the run test through JUnit, so that Robolectric's runner hosts Android; the exit code
	 * is 0 only when it passed.
	 */
	public static void main(String[] args) {
		System.exit(JUnitCore.runClasses(Start.class).wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		UnityPlayerActivity game = launch();
		System.out.println("Type: login EMAIL PASSWORD | register EMAIL PASSWORD | fb TOKEN USER_ID EMAIL | menu"
				+ " | tap VIEW_ID_OR_BUTTON_TEXT | back | version [force] | notify NOTIFICATION_ID DEVICE_ID | quit");
		show();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		// Stops at end of input or at a line that is "quit".
		for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
			// The three added spaces, and a limit of -1 that keeps empty strings, make w[1] to
			// w[3] exist even for a bare command; for example "version" gives w[1] "", so force is
			// false.
			String[] w = (line.trim() + "   ").split(" ", -1);
			Intent intent;
			switch (w[0]) {
			case "login": new UserLoginLogout(game).loginWithEmailPass(w[1], w[2]); break;
			case "register": new UserLoginLogout(game).RegisterWithEmailPass(w[1], w[2]); break;
			case "fb": new UserLoginLogout(game).LoginUserWithFBData(w[1], w[2], w[3]); break;
			case "menu": game.showMenu(); break;
			// substring(4) drops "tap " and keeps the rest, so button texts that contain spaces
			// still match.
			case "tap": tap(line.trim().substring(4)); break;
			case "back": top().onBackPressed(); break;
			case "version":
				game.startActivity(new Intent(game, VersionCheckActivity.class).putExtra("force", w[1].equals("force")));
				break;
			case "notify":
				intent = new Intent(game, WebViewActivity.class).putExtra("url", "").putExtra("title", "");
				game.startActivity(intent.putExtra("notification_id", w[1]).putExtra("device_id", w[2]));
				break;
			default: System.out.println("?");
			}
			settle();
			show();
		}
	}

	// Starts the account server and the app as Android would; requests of AsyncTasks run at once
	static UnityPlayerActivity launch() throws IOException {
		server = AccountServer.start(AppConstants.BASE_URL);
		// AsyncTasks then run on the calling thread, so their requests finish inside the call that
		// starts them.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Clears the stack and the message log and count, so a new launch carries nothing over
		// from an earlier one.
		screens.clear();
		UnityPlayer.messages.clear();
		unityMessages = 0;
		UnityPlayerActivity game = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
		screens.add(game);
		return game;
	}

	static Activity top() {
		return screens.get(screens.size() - 1);
	}

	// Lets a few seconds pass, opens the activities that were started and drops the finished ones
	static void settle() {
		// Three rounds of two seconds each: an activity built in one round may post work or start
		// further activities, which the next round handles.
		for (int i = 0; i < 3; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			// Intents are taken from the application's shadow, so activities started by any screen
			// are seen.
			for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
				// An intent without a component, such as a store or dial link, is only printed.
				if (intent.getComponent() == null) {
					System.out.println("Opens: " + intent.getAction() + " " + intent.getData());
					continue;
				}
				try {
					Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
					screens.add(Robolectric.buildActivity(c, intent).setup().get());
				} catch (ClassNotFoundException e) {
					System.out.println("Opens: " + intent.getComponent());
				}
			}
			// A lone activity stays on the stack even when finishing, so top() still has a screen.
			screens.removeIf(a -> a.isFinishing() && screens.size() > 1);
		}
	}

	// Taps the dialog's button with that text, or else the view with that id on the screen
	static void tap(String name) {
		// A showing dialog takes the tap first; its positive, negative and neutral buttons are
		// matched by their text.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing()) {
			for (int which : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL }) {
				if (dialog.getButton(which) != null && dialog.getButton(which).getText().toString().equals(name)) {
					dialog.getButton(which).performClick();
					return;
				}
			}
		}
		// Otherwise the name is looked up as an id in the top screen's package; getIdentifier
		// gives 0 when there is none, and that case skips findViewById.
		int id = top().getResources().getIdentifier(name, "id", top().getPackageName());
		View view = id == 0 ? null : top().findViewById(id);
		if (view == null)
			System.out.println("No " + name + " here");
		else
			view.performClick();
	}

	static void show() {
		Activity screen = top();
		StringBuilder text = new StringBuilder();
		describe(screen.findViewById(android.R.id.content), text);
		// Screens with an action bar show its title, others the activity's title.
		CharSequence title = screen.getActionBar() != null ? screen.getActionBar().getTitle() : screen.getTitle();
		System.out.println("[" + screen.getClass().getSimpleName() + ": " + title + "]" + text);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing())
			System.out.println("Dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
		if (ShadowToast.shownToastCount() > toasts)
			System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
		// Stored after the check, so the same toast is not printed twice.
		toasts = ShadowToast.shownToastCount();
		for (; unityMessages < UnityPlayer.messages.size(); unityMessages++)
			System.out.println("Unity got: " + UnityPlayer.messages.get(unityMessages));
	}

	/**
	 * Walks visible views depth first, adding a text view's text, an image view's content
	 * description in parentheses, or a web view's last URL; a hidden view's subtree is skipped.
	 */
	static void describe(View view, StringBuilder text) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		// Only ids whose top byte is 0x7f, the app package's own resources, get an "entry="
		// prefix; views without an id or with framework ids get none.
		String name = view.getId() > 0 && view.getId() >>> 24 == 0x7f ? view.getResources().getResourceEntryName(view.getId()) + "=" : "";
		// Buttons are text views, so they print their label.
		if (view instanceof TextView)
			text.append(" | ").append(name).append(((TextView) view).getText());
		else if (view instanceof ImageView)
			text.append(" | ").append(name).append("(").append(view.getContentDescription()).append(")");
		else if (view instanceof WebView)
			text.append(" | web: ").append(shadowOf((WebView) view).getLastLoadedUrl());
		else if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				describe(((ViewGroup) view).getChildAt(i), text);
	}
}
