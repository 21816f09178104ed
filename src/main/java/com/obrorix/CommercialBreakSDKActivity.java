/*
 * Runs a full-screen commercial break as an Activity. onCreate reports the start along with the VM
 * and jailbreak checks, starts an ad-block probe alongside, and then either shows a three-second
 * countdown or loads the waterfall at once. loadWaterfall fills m_arrWaterfall, and playNextAd
 * walks it using m_nNextEntry, passing each entry to playAd, which picks an adapter by name. Each
 * adapter's callback re-enters playNextAd through the main-thread handler. finishBreak is the only
 * place that finishes the activity, and m_bIsFinished makes its report happen once.
 */
package com.obrorix;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrorix.adsdks.AdSDKCallback;
import com.obrorix.adsdks.adcolony.PerkAdColonyAd;
import com.obrorix.adsdks.adcolony.PerkAdColonyPreAd;
import com.obrorix.adsdks.aerserv.PerkAerservAd;
import com.obrorix.adsdks.aerserv.PerkAerservPreAd;
import com.obrorix.adsdks.fan.PerkFANAd;
import com.obrorix.adsdks.fan.PerkFANPreAd;
import com.obrorix.adsdks.ima.PerkIMAAd;
import com.obrorix.adsdks.ima.PerkIMAPreAd;
import com.obrorix.adsdks.inhouse.PerkInHouse;
import com.obrorix.adsdks.inhouse.PerkPreInHouse;
import com.obrorix.adsdks.misavo.PerkMisavoAd;
import com.obrorix.adsdks.misavo.PerkMisavoPreAd;
import com.obrorix.adsdks.rhythm.PerkRhythmAd;
import com.obrorix.adsdks.rhythm.PerkRhythmPreAd;
import com.obrorix.adsdks.tremor.PerkTremorAd;
import com.obrorix.adsdks.tremor.PerkTremorPreAd;
import com.obrorix.adsdks.yume.PerkYumeAd;
import com.obrorix.adsdks.yume.YuMeInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The commercial break: after the countdown screen, it plays the placement's waterfall in order,
 * an entry marked cache through its preloaded ad, until m_nMaxAds ads have played or the list
 * ends, and then tells the video callback how many ads were shown.
 */
public class CommercialBreakSDKActivity extends Activity {

	/**
	 * Set to the running break in onCreate. Because it is static, a newer break replaces it.
	 */
	public static Activity m_activity;
	public static int m_nDefaultMaxAds = 5;
	/**
	 * Read by playNextAd as the cap on played ads. It starts equal to m_nDefaultMaxAds, which is
	 * 5.
	 */
	public static int m_nMaxAds = m_nDefaultMaxAds;
	public static boolean m_bIsCloseButtonDefault = false;
	/**
	 * Read once in onCreate. m_bIsCloseButton adds the close button, and
	 * m_bIsDisabledShowCountdownScreen skips the countdown and loads the waterfall straight away.
	 */
	public static boolean m_bIsCloseButton = false;
	public static boolean m_bIsDisabledShowCountdownScreenDefault = false;
	public static boolean m_bIsDisabledShowCountdownScreen = false;

	RelativeLayout m_parentView;
	View m_countdownScreen;
	/**
	 * Waterfall entries in the order the server sent them. loadWaterfall fills the list before
	 * playNextAd first runs.
	 */
	final ArrayList<JSONObject> m_arrWaterfall = new ArrayList<JSONObject>();
	/**
	 * m_nNextEntry is the index of the next entry to try. m_nAdsShown counts only ads whose
	 * adapter reported isFinished true, so a failed entry advances the index but not the count.
	 */
	int m_nNextEntry, m_nAdsShown;
	/**
	 * Set by finishBreak. Once it is true, playNextAd and the countdown's onFinish do nothing, so
	 * a late adapter report cannot start another ad.
	 */
	boolean m_bIsFinished;
	/**
	 * Adapter reports are reposted here, so playNextAd and the reported flag are only touched on
	 * the main thread, whatever thread the adapter calls from.
	 */
	final Handler m_handler = new Handler(Looper.getMainLooper());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_activity = this;
		// requestWindowFeature has to run before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		m_parentView = new RelativeLayout(this);
		m_parentView.setBackgroundColor(Color.BLACK);
		setContentView(m_parentView);

		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("placement", CommercialBreakSDKUtils.m_placement_id);
		parameters.put("vm", CBSPerkSecurity.detectVM(this));
		parameters.put("jailbreak", CBSPerkSecurity.detectJailBreak());
		// The start event carries the placement and the results of the VM and jailbreak checks.
		CommercialBreakSDKUtils.trackEvent("commercial_break_started", parameters);

		final String adDomain = CommercialBreakSDKUtils.kWaterfall_API_URL + ".json";
		// The probe runs beside the break and neither delays nor stops it. A positive result is
		// stored, reported as an event, and passed to the ad-block callback if one is set.
		CBSPerkSecurity.detectAdBlock(this, adDomain, new CBSPerkSecurity.PerkSecurityCallback() {
			@Override
			public void completionHandler(boolean result) {
				CommercialBreakSDKUtils.m_bIsAdblockerEnabled = result;
				if (result) {
					CommercialBreakSDKUtils.checkForAdBlock(CommercialBreakSDKActivity.this, adDomain);
					CommercialBreakSDKUtils.trackEvent("adblock_detected", null);
					if (CommercialBreakSDKUtils.m_callbackAdBlock != null)
						CommercialBreakSDKUtils.m_callbackAdBlock.onCommercialBreakSDKAdBlockDetected();
				}
			}
		});

		// Closing during the countdown sets m_bIsFinished, which stops the countdown's onFinish
		// from loading the waterfall.
		if (m_bIsCloseButton)
			addCloseButton();
		if (m_bIsDisabledShowCountdownScreen)
			loadWaterfall();
		else
			showCountdownScreen();
	}

	// The countdown screen: three seconds on the ring, then the ads
	private void showCountdownScreen() {
		RelativeLayout screen = new RelativeLayout(this);
		final CustomProgressBar progressBar = new CustomProgressBar(this);
		// The ring and the text share these 320x320 pixel params, so the text sits centred inside
		// the ring.
		RelativeLayout.LayoutParams ringParams = new RelativeLayout.LayoutParams(320, 320);
		ringParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		screen.addView(progressBar, ringParams);
		final TextView text = new TextView(this);
		text.setTextColor(Color.WHITE);
		text.setGravity(Gravity.CENTER);
		screen.addView(text, ringParams);
		m_parentView.addView(screen, new RelativeLayout.LayoutParams(-1, -1));
		m_countdownScreen = screen;
		// Ticks every 100 ms, for 3000 ms in total.
		new CountDownTimer(3000, 100) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Progress is the elapsed share as a percentage. With 1200 ms left, (3000 - 1200)
				// * 100 / 3000 gives 60.
				progressBar.setProgress((int) ((3000 - millisUntilFinished) * 100 / 3000));
				// Seconds left, rounded up. With 2001 ms left, (2001 + 999) / 1000 gives 3, and
				// with 1 ms left it gives 1.
				text.setText("Commercial break\n" + ((millisUntilFinished + 999) / 1000));
			}

			@Override
			public void onFinish() {
				// The countdown screen is removed even if the break has already ended, but the
				// waterfall loads only if it has not.
				m_parentView.removeView(m_countdownScreen);
				if (!m_bIsFinished)
					loadWaterfall();
			}
		}.start();
	}

	// The close button ends the break early
	private void addCloseButton() {
		ImageView close = new ImageView(this);
		close.setImageBitmap(Base64Images.decodeBase64(Base64Images.perkClose));
		close.setContentDescription("Close");
		// -2 is WRAP_CONTENT, so the button keeps the bitmap's natural size in the top-right
		// corner.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2, -2);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		close.setLayoutParams(params);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finishBreak();
			}
		});
		m_parentView.addView(close);
	}

	private void loadWaterfall() {
		// The client calls onFinished on the main thread with whatever came back, including a
		// failed request.
		new MyAsyncHttpClient().get(CommercialBreakSDKUtils.kWaterfall_API_URL + ".json", "placement=" + CommercialBreakSDKUtils.m_placement_id, new MyCallback() {
			@Override
			public void onStart() {
			}

			@Override
			public void onFinished(WebServiceResponse result) {
				try {
					// Only a 200 answer is parsed, along data.waterfall.sdks. A missing key or bad
					// JSON throws and is logged, and any entries added before the error stay in
					// the list.
					if (result.responseStatusCode == 200) {
						JSONArray sdks = new JSONObject(result.responseString).getJSONObject("data").getJSONObject("waterfall").getJSONArray("sdks");
						for (int i = 0; i < sdks.length(); i++)
							m_arrWaterfall.add(sdks.getJSONObject(i));
					} else {
						CommercialBreakSDKUtils.checkForCommonError(result.responseString);
					}
				} catch (Exception e) {
					CommercialBreakSDKUtils.cbsLog("Waterfall unreadable: " + e);
				}
				// Runs whatever happened above. With no entries, playNextAd finds the list
				// exhausted and finishes the break with 0 ads shown.
				playNextAd();
			}
		});
	}

	private void playNextAd() {
		if (m_bIsFinished)
			return;
		// The break ends at the cap or when every entry has been tried. With m_nMaxAds at 5 and 8
		// entries, it ends after five played ads even though entries remain.
		if (m_nAdsShown >= m_nMaxAds || m_nNextEntry >= m_arrWaterfall.size()) {
			finishBreak();
			return;
		}
		// The index advances before the ad plays, so each entry is tried at most once.
		JSONObject entry = m_arrWaterfall.get(m_nNextEntry++);
		final String name = entry.optString("name");
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("sdk", name);
		CommercialBreakSDKUtils.trackEvent("ad_started", parameters);
		// cache is read as a string, and only a value equal to "true", ignoring case, selects the
		// preloaded ad. Anything else, including a missing field, plays the ad live.
		playAd(name, entry.optString("identifier"), entry.optString("url"), Boolean.valueOf(entry.optString("cache")), new AdSDKCallback() {
			// Only the first report from an adapter counts an ad and advances the waterfall. Later
			// reports are ignored.
			boolean reported;

			// The next ad starts after the adapter has returned
			@Override
			public void onAdFinished(final boolean isFinished) {
				m_handler.post(new Runnable() {
					@Override
					public void run() {
						if (reported)
							return;
						reported = true;
						// Only a played ad counts toward m_nMaxAds, while the ad_finished event
						// reports shown either way.
						if (isFinished)
							m_nAdsShown++;
						Map<String, Object> parameters = new HashMap<String, Object>();
						parameters.put("sdk", name);
						parameters.put("shown", isFinished);
						CommercialBreakSDKUtils.trackEvent("ad_finished", parameters);
						playNextAd();
					}
				});
			}
		});
	}

	/**
	 * Matches the name case-insensitively. When cache is set, the Pre variant shows an ad that was
	 * already loaded; otherwise the plain variant loads and plays one. yume always plays live, and
	 * live inhouse gets neither identifier nor url.
	 */
	private void playAd(String name, String identifier, String url, boolean cache, AdSDKCallback callback) {
		if (name.equalsIgnoreCase("aerserv")) {
			if (cache)
				PerkAerservPreAd.showAd(m_parentView, identifier, callback);
			else
				PerkAerservAd.startAd(m_parentView, identifier, callback);
		} else if (name.equalsIgnoreCase("ima")) {
			if (cache)
				PerkIMAPreAd.showAd(m_parentView, identifier, url, callback);
			else
				PerkIMAAd.startAd(m_parentView, identifier, url, callback);
		} else if (name.equalsIgnoreCase("tremor")) {
			if (cache)
				PerkTremorPreAd.showAd(identifier, url, callback);
			else
				PerkTremorAd.startAd(m_parentView, identifier, url, callback);
		} else if (name.equalsIgnoreCase("rhythm")) {
			if (cache)
				PerkRhythmPreAd.showAd(identifier, url, callback);
			else
				PerkRhythmAd.startAd(m_parentView, identifier, url, callback);
		} else if (name.equalsIgnoreCase("adcolony")) {
			if (cache)
				PerkAdColonyPreAd.sharedManager().showAd(identifier, url, callback);
			else
				PerkAdColonyAd.startAd(identifier, url, callback);
		} else if (name.equalsIgnoreCase("fan")) {
			if (cache)
				PerkFANPreAd.showAd(identifier, url, callback);
			else
				PerkFANAd.startAd(m_parentView, identifier, url, callback);
		} else if (name.equalsIgnoreCase("misavo")) {
			if (cache)
				PerkMisavoPreAd.showAd(m_parentView, identifier, url, callback);
			else
				PerkMisavoAd.startAd(m_parentView, identifier, url, callback);
		} else if (name.equalsIgnoreCase("yume")) {
			PerkYumeAd.startAd(m_parentView, identifier, url, callback);
		} else if (name.equalsIgnoreCase("inhouse")) {
			if (cache)
				PerkPreInHouse.showAd(m_parentView, identifier, url, callback);
			else
				PerkInHouse.startAd(m_parentView, callback);
		} else {
			// An unknown name counts as an ad that was not shown. The callback posts to the
			// handler, so this synchronous call does not make playNextAd recurse.
			callback.onAdFinished(false);
		}
	}

	private void finishBreak() {
		// The close button, the end of the waterfall and a reached cap can all call this, but it
		// runs only once.
		if (m_bIsFinished)
			return;
		m_bIsFinished = true;
		Map<String, Object> parameters = new HashMap<String, Object>();
		parameters.put("ads_shown", m_nAdsShown);
		CommercialBreakSDKUtils.trackEvent("commercial_break_finished", parameters);
		// The video callback receives the number of played ads, or 0 if none played.
		if (CommercialBreakSDKUtils.m_callbackVideo != null)
			CommercialBreakSDKUtils.m_callbackVideo.onCommercialBreakSDKVideoFinished(m_nAdsShown);
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Passes the activity's resume on to both in-house adapters.
		PerkInHouse.onResume();
		PerkPreInHouse.onResume();
	}

	@Override
	public void onBackPressed() {
		// Back does not close the break. super.onBackPressed is not called, and the press only
		// goes to the object that getYuMeInterface returns.
		YuMeInterface.getYuMeInterface().backKeyPressed();
	}
}
