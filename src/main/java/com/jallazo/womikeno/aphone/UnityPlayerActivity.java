package com.jallazo.womikeno.aphone;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;

import com.jallazo.womikeno.aphone.fragments.MenuFragment;
import com.jallazo.womikeno.aphone.utils.Utils;
import com.unity3d.player.UnityPlayer;

import java.util.UUID;

import ly.count.android.sdk.Countly;

/**
 * The start: hosts the Unity player, and the menu over it when the game asks for it.
 */
public class UnityPlayerActivity extends FragmentActivity {

	// The game object that receives the messages of the Java side
	static final String GAME_OBJECT = "AndroidBridge";

	protected UnityPlayer mUnityPlayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Utils.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		Utils.editor = Utils.sharedPreferences.edit();
		// Every request sends device_id
		if (Utils.sharedPreferences.getString("device_id", "").length() == 0) {
			Utils.editor.putString("device_id", UUID.randomUUID().toString());
			Utils.editor.commit();
		}

		mUnityPlayer = new UnityPlayer(this);
		setContentView(mUnityPlayer);
	}

	// Called by the game: shows the menu over the game until Back
	public void showMenu() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				getSupportFragmentManager().beginTransaction()
						.add(android.R.id.content, new MenuFragment()).addToBackStack(null).commit();
			}
		});
	}

	public static void UnitySendMessage(String method, String message) {
		UnityPlayer.UnitySendMessage(GAME_OBJECT, method, message);
	}

	// Countly implementation
	@Override
	protected void onStart() {
		Countly.sharedInstance().onStart();
		super.onStart();
	}

	@Override
	protected void onStop() {
		Countly.sharedInstance().onStop();
		super.onStop();
	}
}
