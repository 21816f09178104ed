package com.obrorix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.VideoView;

import com.brameno.ad.sdk.view.RhythmVideoAdInternal;

import adserver.AdServer;
import adserver.Host;
import adserver.StandInAdActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

// Test host for the commercial break: the API server's stand-in, the game's activity, and a viewer
// who watches every ad to its end (a rhythm ad's template reports rhythmReport)
public class BreakHost {

	public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());
	public static Activity game;
	public static AdServer server;
	public static String rhythmReport;
	// Runs once the break's first ad has started, before the viewer watches it
	public static Runnable whilePlaying;
	static final Set<Object> watched = Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>());
	static final List<Activity> opened = new ArrayList<Activity>();

	public static void start() throws Exception {
		server = Host.server();
		CommercialBreakSDKUtils.kWaterfall_API_URL = server.base + "/cbs/waterfalls";
		CommercialBreakSDKUtils.kInHouseAd_API_URL = server.base + "/cbs/waterfalls/ads.json";
		game = Robolectric.buildActivity(Activity.class).setup().get();
		events.clear();
		opened.clear();
		rhythmReport = "vpaid://onAdVideoComplete";
		whilePlaying = null;
		CommercialBreakSDK.setCommercialBreakSDKAdEventsCallback((name, parameters) ->
				events.add(name + (parameters == null ? "" : " " + new TreeMap<String, Object>(parameters))));
		CommercialBreakSDK.init(game, "game-key", () -> events.add("init callback"));
		Host.await(() -> events.contains("init"));
	}

	// Preloads the placement's cached entries: the waterfall's answer, which starts the preloads,
	// comes before the first question whether they are cached
	public static void preload(String placement) throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		CommercialBreakSDK.setPlacement(placement);
		Host.awaitPosted();
		awaitCached();
	}

	// Asks until the placement's preloaded ad is cached
	public static void awaitCached() throws Exception {
		final boolean[] cached = { false };
		for (int i = 0; i < 50 && !cached[0]; i++) {
			final boolean[] answered = { false };
			CommercialBreakSDK.isCommercialBreakAdCached(game, isCached -> {
				cached[0] = isCached;
				answered[0] = true;
			});
			Host.await(() -> answered[0]);
		}
		if (!cached[0])
			throw new AssertionError("nothing cached for " + CommercialBreakSDKUtils.m_placement_id);
	}

	// Shows a break with the options and watches it; the ads shown
	public static int playBreak(Map<String, String> options) throws Exception {
		final int[] shown = { -1 };
		CommercialBreakSDK.showVideoAd(game, options, adsShown -> shown[0] = adsShown);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Activity commercialBreak = Robolectric.buildActivity(CommercialBreakSDKActivity.class, intent).setup().get();
		Host.await(() -> {
			if (whilePlaying != null && events.toString().contains("ad_started")) {
				Runnable once = whilePlaying;
				whilePlaying = null;
				once.run();
			}
			watch(commercialBreak);
			return shown[0] >= 0;
		});
		return shown[0];
	}

	// The activities that ads opened are opened; each video plays to its end, each plain ad is closed
	static void watch(Activity commercialBreak) {
		for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
			try {
				if (intent.getComponent() != null)
					opened.add(Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get());
			} catch (ClassNotFoundException e) {
				throw new AssertionError(e);
			}
		}
		List<View> views = new ArrayList<View>();
		collect(commercialBreak.getWindow().getDecorView(), views);
		for (Activity activity : opened)
			collect(activity.getWindow().getDecorView(), views);
		for (View view : views) {
			if (view instanceof VideoView && watched.add(view)) {
				MediaPlayer.OnCompletionListener completion = shadowOf((VideoView) view).getOnCompletionListener();
				if (completion != null)
					completion.onCompletion(null);
			}
			if (view instanceof RhythmVideoAdInternal && watched.add(view)) {
				WebView web = ((RhythmVideoAdInternal) view).adWebView;
				shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, rhythmReport);
			}
		}
		for (Activity activity : opened)
			if (activity instanceof StandInAdActivity && ((StandInAdActivity) activity).video == null && watched.add(activity))
				((StandInAdActivity) activity).close();
	}

	static void collect(View view, List<View> views) {
		views.add(view);
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), views);
	}

	public static Map<String, String> options(String... pairs) {
		Map<String, String> options = new TreeMap<String, String>();
		for (int i = 0; i < pairs.length; i += 2)
			options.put(pairs[i], pairs[i + 1]);
		return options;
	}
}
