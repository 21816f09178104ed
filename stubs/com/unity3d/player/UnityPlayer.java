/*
 * Stand-in for Unity's player (com.unity3d.player.UnityPlayer). The Unity engine is not rebuilt
 * here: a plain view stands in the game's place, and UnitySendMessage prints and keeps what the
 * game would receive.
 */
package com.unity3d.player;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer extends FrameLayout {

	public static final List<String> messages = Collections.synchronizedList(new ArrayList<String>());

	public UnityPlayer(Context context) {
		super(context);
		setBackgroundColor(Color.rgb(0, 100, 0));
	}

	public static void UnitySendMessage(String gameObject, String method, String message) {
		String line = gameObject + "." + method + "(\"" + message + "\")";
		System.out.println("Unity <- " + line);
		messages.add(line);
	}
}
