/*
 * Holds the SDK's shared static state and the network calls that drive it. initSDK stores the API
 * key, then starts two GET requests: one reads default player settings into
 * CommercialBreakSDKActivity and reports init, the other fetches the placement's waterfall of ad
 * networks and asks each network marked for caching to preload. isCommercialBreakAvailable and
 * isCommercialBreakAdCached fetch the same waterfall again and report through the static
 * callbacks, writing the shared bAdSDKCount flag. Device details are built lazily into a
 * semicolon-delimited key=value string and cached. m_context must be set first, because key
 * storage and the device lookups read it.
 */
package com.obrorix;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;

import com.obrorix.adsdks.CommercialBreakSDKAdBlockCallback;
import com.obrorix.adsdks.CommercialBreakSDKAvailableCallback;
import com.obrorix.adsdks.CommercialBreakSDKInitCallback;
import com.obrorix.adsdks.CommercialBreakSDKVideoCallback;
import com.obrorix.adsdks.adcolony.PerkAdColonyPreAd;
import com.obrorix.adsdks.aerserv.PerkAerservPreAd;
import com.obrorix.adsdks.fan.PerkFANPreAd;
import com.obrorix.adsdks.ima.PerkIMAPreAd;
import com.obrorix.adsdks.misavo.PerkMisavoPreAd;
import com.obrorix.adsdks.rhythm.PerkRhythmPreAd;
import com.obrorix.adsdks.tremor.PerkTremorPreAd;
import com.obrorix.adsdks.yume.PerkYumeAd;
import com.obrorix.adsdks.yume.YuMeInterface;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommercialBreakSDKUtils {

    /**
     * Application context read by setDeviceInfo, getAdvertisingID, initSDK and updatePlacement;
     * while it is null, setDeviceInfo leaves the cached device string empty, so the next
     * getDeviceInfo call tries again.
     */
    public static Context m_context = null;

    /**
     * Listener slots filled by the host; every callback this class fires is null-checked first, so
     * an unset slot just drops that notification.
     */
    public static CommercialBreakSDKInitCallback m_callbackInit = null;
    public static CommercialBreakSDKAvailableCallback m_callbackAvailable = null;
    public static CommercialBreakSDKAdCachedCallback m_callbackAdCached = null;
    public static CommercialBreakSDKVideoCallback m_callbackVideo = null;
    public static CommercialBreakSDKAdBlockCallback m_callbackAdBlock = null;
    public static CommercialBreakSDKAdEventsCallback m_callbackAdEvents = null;

    public static int m_nRequestTimeout;
    private static String m_sDeviceInfo = "";
    public static boolean m_bIsAdblockerEnabled = false;
    public static boolean m_bIsRequestTimeoutSet = false;
    public static boolean m_bIsDebugEnabled = false;
    /**
     * Result flag shared by the availability and cached checks; each resets it to false when it
     * starts and again in its response handler, sets it to true only just before breaking out of
     * its scan, and passes it to its own callback.
     */
    static boolean bAdSDKCount = false;

    /*
     * Methods for API
     */
    private static String strAPIKey = "";

    /**
     * An empty string marks the cache as not yet built, so every call made while m_context is null
     * retries the build instead of caching a blank result.
     */
    static String getDeviceInfo() {

        if (m_sDeviceInfo.equals("")) {
            setDeviceInfo();
        }

        return m_sDeviceInfo;
    }

    /**
     * Builds key=value pairs, each ending in ';' except the last, e.g.
     * "app_name=...;app_version=2.1;...;sdk_version=1.3.0". Each lookup has its own try, so a
     * failing one leaves only its value empty and the later pairs are still appended.
     */
    private static void setDeviceInfo() {

        try {
            if (m_context != null) {

                PackageInfo pInfo = null;

                String app_name = "";
                try {
                    PackageManager packageManager = m_context.getPackageManager();
                    // If this lookup throws, pInfo stays null; the later reads of versionName and
                    // packageName each sit in their own try, so those values fall back to empty.
                    pInfo = packageManager.getPackageInfo(m_context.getPackageName(), 0);

                    ApplicationInfo applicationInfo = null;
                    try {
                        applicationInfo = packageManager.getApplicationInfo(pInfo.packageName, 0);
                    } catch (Exception ex) {}

                    // The label falls back to "???" when getApplicationInfo fails; if
                    // getPackageInfo itself fails, this line is skipped and app_name stays empty.
                    app_name = (String) ((applicationInfo != null) ? packageManager.getApplicationLabel(applicationInfo) : "???");

                } catch (Exception ex) {
                }

                // Plain assignment rather than += starts the string fresh, so a rebuild never
                // appends to older content.
                m_sDeviceInfo = "app_name=" + app_name + ";";

                DisplayMetrics display = null;

                try {
                    display = m_context.getResources().getDisplayMetrics();
                } catch (Exception ex) {
                }

                String app_version = "";
                try {
                    app_version = pInfo.versionName;
                } catch (Exception ex) {
                }

                m_sDeviceInfo += "app_version=" + app_version + ";";

                String app_bundle_id = "";
                try {
                    app_bundle_id = pInfo.packageName;
                } catch (Exception ex) {
                }

                m_sDeviceInfo += "app_bundle_id=" + app_bundle_id + ";";

                String device_manufacturer = "";
                try {
                    device_manufacturer = android.os.Build.MANUFACTURER;
                } catch (Exception ex) {
                }

                m_sDeviceInfo += "device_manufacturer=" + device_manufacturer + ";";

                String device_model = "";
                try {
                    device_model = android.os.Build.MODEL;
                } catch (Exception ex) {
                }

                m_sDeviceInfo += "device_model=" + device_model + ";";

                String device_resolution = "";
                try {
                    // Height comes first: a portrait display 1080 wide and 2340 tall gives
                    // "2340x1080". If display is null, the exception leaves the value empty.
                    device_resolution = String.valueOf(display.heightPixels) + "x" + String.valueOf(display.widthPixels);
                } catch (Exception ex) {
                }

                m_sDeviceInfo += "device_resolution=" + device_resolution + ";";

                try {
                    m_sDeviceInfo += "os_name=Android;";
                } catch (Exception ex) {
                }

                String os_version = "";
                try {
                    os_version = android.os.Build.VERSION.RELEASE;
                } catch (Exception ex) {
                }

                m_sDeviceInfo += "os_version=" + os_version + ";";

                try {
                    // sdk_platform is always sent with an empty value.
                    m_sDeviceInfo += "sdk_platform=;";
                } catch (Exception ex) {
                }

                String android_advertising_id = "";
                try {

                    // Any failure in the advertising ID lookup, including one thrown by getId, is
                    // caught here and leaves the ID empty.
                    android_advertising_id = getAdvertisingID();

                } catch (Exception ex) {
                }

                m_sDeviceInfo += "android_advertising_id=" + android_advertising_id + ";";

                // Device ID
                String deviceId = "";
                try {
                    // ANDROID_ID from secure settings; if the lookup throws, the pair is sent with
                    // an empty value.
                    deviceId = Settings.Secure.getString(m_context.getContentResolver(),
                            Settings.Secure.ANDROID_ID);
                } catch (Exception ex) {
                }

                try {

                    m_sDeviceInfo += "android_id=" + deviceId + ";";

                } catch (Exception ex) {
                }

                try {
                    // The last pair has no trailing semicolon, so anything appended after it would
                    // run into the version text.
                    m_sDeviceInfo += "sdk_version=" + commercial_break_sdk_version;

                } catch (Exception ex) {

                }

            }
        } catch (Exception e) {
        }
    }

    // -----------------------------------------------------------------
    static String getAdvertisingID() {

        // Asks Google Play services for the advertising ID using m_context. Exceptions from the
        // lookup are only printed, so callers must expect getId to throw when no info was
        // returned.
        AdvertisingIdClient.Info
                adInfo = null;
        try {
           adInfo = com.google.android.gms.ads.identifier.AdvertisingIdClient.getAdvertisingIdInfo(m_context);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        String advertisingId = adInfo.getId();

        return advertisingId;
    }

    // ---------------------------------------------------------------------------------------------------
    static void checkForCommonError(String responseString) {

        // Reads "message" from an error body; getString throws JSONException when the body is not
        // JSON or the key is absent, and that is only printed. Nothing is returned or reported to
        // callbacks.
        try {
            JSONObject jObject = new JSONObject(responseString);

            String strErrorMessage = jObject.getString("message");

            if (strErrorMessage != null && strErrorMessage.length() > 0) {
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // ---------------------------------------------------------------------------------------------------
    private static boolean kProd = true;
    /**
     * kProd picks between the two domains. This and the two URLs below are computed once at class
     * initialization, in textual order, so kProd must stay declared above them and changing it
     * later has no effect.
     */
    static String kAPIDomain = kProd ? "https://api.commercialbreak.example/v1" : "https://api-dev.commercialbreak.example/v1";
    /**
     * Callers append ".json" for the placement waterfall or "/init.json" for init settings.
     */
    static String kWaterfall_API_URL = kAPIDomain + "/waterfalls";
    static String kInHouseAd_API_URL = kAPIDomain + "/waterfalls/ads.json";

    /**
     * Sent as the final sdk_version pair of the device string.
     */
    static String commercial_break_sdk_version = "1.3.0";

    /**
     * Sent as the "placement" query value on every waterfall request; "default" until changed, and
     * updatePlacement fetches the waterfall again for the current value.
     */
    static String m_placement_id = "default";

    // ---------------------------------------------------------------------------------------------------
    static void isCommercialBreakAvailable() {

        // Cleared before the request, so any failure (non-200 status, malformed JSON, missing
        // keys) reports false to m_callbackAvailable. isCommercialBreakAdCached uses the same
        // flag, so each response clears it again before its own check.
        bAdSDKCount = false;

        // The answer is never returned from this method; it reaches the host only through
        // m_callbackAvailable from onFinished.
        MyAsyncHttpClient client = new MyAsyncHttpClient();

        cbsLog("Placement -> " +m_placement_id);

        client.get(kWaterfall_API_URL + ".json", "placement=" + m_placement_id, new MyCallback()
        {

            @Override
            public void onStart() {
            }

            @Override
            public void onFinished(WebServiceResponse result) {

                bAdSDKCount = false;
                try {
                    if (result.responseStatusCode == 200) {
                        JSONArray jArray;

                        JSONObject jObject = new JSONObject(result.responseString);

                        jObject = jObject.getJSONObject("data");

                        jObject = jObject.getJSONObject("waterfall");

                        jArray = jObject.getJSONArray("sdks");

                        // Scans sdks in waterfall order and stops at the first entry that can
                        // serve. An empty array leaves the flag false.
                        if (jArray.length() > 0) {

                            // Example: [{name:"ima",cache:true} with no IMA ad loaded,
                            // {name:"fan"}]: ima fails its check, then fan has no cache key and
                            // makes the result true.
                            for (int i = 0; i < jArray.length(); i++) {

                                JSONObject jObj = (JSONObject) jArray.get(i);

                                String name = String.valueOf(jObj.get("name"));
                                boolean bCached = false;

                                if (jObj.has("cache")) {
                                    String strCached = String.valueOf(jObj.get("cache"));
                                    // Boolean.valueOf on the string form means only "true" (in any
                                    // letter case) counts as caching; a missing key, false, 1 or
                                    // "yes" all mean not cached.
                                    bCached = Boolean.valueOf(strCached);
                                }

                                // A non-caching SDK counts as available; a caching one needs a loaded ad
                                if (!bCached) {
                                    bAdSDKCount = true;
                                    break;
                                }

                                // A caching entry counts only if its own network reports a loaded
                                // ad; otherwise the scan moves on to the next entry.
                                if (name.equalsIgnoreCase("aerserv")) {

                                    if (PerkAerservPreAd.isAdAvailable()) {
                                        bAdSDKCount = true;
                                        break;
                                    }

                                } else if (name.equalsIgnoreCase("ima")) {

                                    if (PerkIMAPreAd.isAdAvailable()) {
                                        bAdSDKCount = true;
                                        break;
                                    }
                                } else if (name.equalsIgnoreCase("tremor")) {

                                    if (PerkTremorPreAd.isAdAvailable()) {
                                        bAdSDKCount = true;
                                        break;
                                    }
                                } else if (name.equalsIgnoreCase("rhythm")) {

                                    if (PerkRhythmPreAd.isAdAvailable()) {
                                        bAdSDKCount = true;
                                        break;
                                    }
                                } else if (name.equalsIgnoreCase("adcolony")) {

                                    if (PerkAdColonyPreAd.sharedManager().isAdAvailable()) {
                                        bAdSDKCount = true;
                                        break;
                                    }
                                } else if (name.equalsIgnoreCase("fan")) {

                                    if (PerkFANPreAd.isAdAvailable()) {
                                        bAdSDKCount = true;
                                        break;
                                    }
                                } else if (name.equalsIgnoreCase("yume")) {

                                    if (YuMeInterface.getYuMeInterface().sdkIsAdAvailable()) {
                                        bAdSDKCount = true;
                                        break;
                                    }
                                } else if (name.equalsIgnoreCase("misavo")) {

                                    if (PerkMisavoPreAd.isAdAvailable()) {
                                        bAdSDKCount = true;
                                        break;
                                    }
                                }
                                else {
                                    // A caching entry with a name not listed above counts as
                                    // available here, whereas isCommercialBreakAdCached skips such
                                    // names.
                                    bAdSDKCount = true;
                                    break;
                                }

                            }
                        }

                    }
                    else {
                        // On a non-200 status the body is parsed only for logging, and the flag
                        // stays false.
                        checkForCommonError(result.responseString);
                    }
                } catch (Exception ex) {
                }

                // Runs on every path, including parse exceptions; because the flag is set only
                // right before a break, a failed parse always reports false.
                if (m_callbackAvailable != null) {
                    m_callbackAvailable.onCommercialBreakSDKIsAvailable(bAdSDKCount);
                }
            }
        });
    }

    // ---------------------------------------------------------------------------------------------------
    static void isCommercialBreakAdCached() {

        // Same request as the availability check, but only entries marked for caching that report
        // a loaded ad count; non-caching entries are passed over.
        bAdSDKCount = false;

        MyAsyncHttpClient client = new MyAsyncHttpClient();

        cbsLog("Placement -> " +m_placement_id);

        client.get(kWaterfall_API_URL + ".json", "placement=" + m_placement_id, new MyCallback()
        {

            @Override
            public void onStart() {
            }

            @Override
            public void onFinished(WebServiceResponse result) {

                bAdSDKCount = false;
                try {
                    if (result.responseStatusCode == 200) {
                        JSONArray jArray;

                        JSONObject jObject = new JSONObject(result.responseString);

                        jObject = jObject.getJSONObject("data");

                        jObject = jObject.getJSONObject("waterfall");

                        jArray = jObject.getJSONArray("sdks");

                        if (jArray.length() > 0) {

                            // Example: [{name:"fan"},{name:"ima",cache:"true"}]: fan is skipped
                            // for not caching, and the result is true only if IMA reports a loaded
                            // ad.
                            for (int i = 0; i < jArray.length(); i++) {

                                JSONObject jObj = (JSONObject) jArray.get(i);

                                String name = String.valueOf(jObj.get("name"));
                                boolean bCached = false;

                                if (jObj.has("cache")) {
                                    String strCached = String.valueOf(jObj.get("cache"));
                                    bCached = Boolean.valueOf(strCached);
                                }

                                if (bCached) {

                                    if (name.equalsIgnoreCase("aerserv")) {

                                        if (PerkAerservPreAd.isAdAvailable()) {
                                            bAdSDKCount = true;
                                            break;
                                        }

                                    } else if (name.equalsIgnoreCase("ima")) {

                                        if (PerkIMAPreAd.isAdAvailable()) {
                                            bAdSDKCount = true;
                                            break;
                                        }
                                    } else if (name.equalsIgnoreCase("tremor")) {

                                        if (PerkTremorPreAd.isAdAvailable()) {
                                            bAdSDKCount = true;
                                            break;
                                        }
                                    } else if (name.equalsIgnoreCase("rhythm")) {

                                        if (PerkRhythmPreAd.isAdAvailable()) {
                                            bAdSDKCount = true;
                                            break;
                                        }
                                    } else if (name.equalsIgnoreCase("adcolony")) {

                                        if (PerkAdColonyPreAd.sharedManager().isAdAvailable()) {
                                            bAdSDKCount = true;
                                            break;
                                        }
                                    } else if (name.equalsIgnoreCase("fan")) {

                                        if (PerkFANPreAd.isAdAvailable()) {
                                            bAdSDKCount = true;
                                            break;
                                        }
                                    } else if (name.equalsIgnoreCase("yume")) {

                                        if (YuMeInterface.getYuMeInterface().sdkIsAdAvailable()) {
                                            bAdSDKCount = true;
                                            break;
                                        }
                                    } else if (name.equalsIgnoreCase("misavo")) {

                                        if (PerkMisavoPreAd.isAdAvailable()) {
                                            bAdSDKCount = true;
                                            break;
                                        }
                                    }
                                    else {

                                        // Unknown caching names are skipped, so they never make
                                        // the result true.
                                        continue;
                                    }
                                }

                            }
                        }
                    } else {
                        checkForCommonError(result.responseString);
                    }
                } catch (Exception ex) {
                }

                // Fires on every path; non-200 responses and parse failures report false.
                if (m_callbackAdCached != null) {
                    m_callbackAdCached.onCommercialBreakSDKIsAdCached(bAdSDKCount);
                }
            }
        });
    }

    // ---------------------------------------------------------------------------------------------------
    static void initSDK(String strKey) {

        // The key is saved first, so a later updatePlacement can find it in memory or preferences.
        setAPIKey(m_context, strKey);

        callAPIForInitSDK();

        // Both requests are started one after the other; neither response handler reads anything
        // the other one sets.
        callAPIForWaterfall();
    }

    /**
     * Fetches the waterfall for the current m_placement_id only when a key is available, so
     * calling it before any initSDK on a fresh install does nothing.
     */
    static void updatePlacement() {

        //Check for the SDK Key
        String strKey = getAPIKey(m_context);

        if (strKey != null && !strKey.isEmpty()) {
            callAPIForWaterfall();
        }
    }

    // ---------------------------------------------------------------------------------------------------
    private static void callAPIForInitSDK() {

        MyAsyncHttpClient client = new MyAsyncHttpClient();

        // Init request with an empty query string.
        client.get(kWaterfall_API_URL + "/init.json", "", new MyCallback() {

            @Override
            public void onStart() {
            }

            @Override
            public void onFinished(WebServiceResponse result) {

                try {
                    if (result.responseStatusCode == 200) {

                        JSONObject jObject = new JSONObject(result.responseString);

                        jObject = jObject.getJSONObject("data");

                        jObject = jObject.getJSONObject("init");

                        // Defaults apply when a key is absent: close_cutton false,
                        // show_countdown_screen true, max_ads 5.
                        boolean close_cutton = false;
                        boolean show_countdown_screen = true;
                        int max_ads = 5;

                        // If a key is present but has the wrong type, getBoolean or getInt throws,
                        // which skips the remaining reads and all three assignments, so the
                        // Activity keeps its previous values.
                        try {
                            if (jObject.has("close_cutton")) {
                                close_cutton = jObject.getBoolean("close_cutton");
                            }
                            if (jObject.has("show_countdown_screen")) {
                                show_countdown_screen = jObject.getBoolean("show_countdown_screen");
                            }
                            if (jObject.has("max_ads")) {
                                max_ads = jObject.getInt("max_ads");
                            }

                            CommercialBreakSDKActivity.m_nDefaultMaxAds = max_ads;
                            CommercialBreakSDKActivity.m_bIsCloseButtonDefault = close_cutton;
                            // Stored inverted: show_countdown_screen true becomes a disabled flag
                            // of false.
                            CommercialBreakSDKActivity.m_bIsDisabledShowCountdownScreenDefault = !show_countdown_screen;


                        } catch (Exception ex) {
                        }

                        // The init callback and the "init" event fire only on a 200 whose body
                        // contains data.init; non-200 responses and malformed bodies report
                        // nothing to the host.
                        if (m_callbackInit != null) {
                            m_callbackInit.onCommercialBreakSDKInit();
                        }

                        CommercialBreakSDKUtils.trackEvent("init", null);

                    } else {

                        checkForCommonError(result.responseString);
                    }
                } catch (Exception ex) {
                }
            }
        });
    }

    // ---------------------------------------------------------------------------------------------------
    private static void callAPIForWaterfall() {

        cbsLog("Utils callAPIForWaterfall");

        cbsLog("Placement -> " +m_placement_id);

        MyAsyncHttpClient client = new MyAsyncHttpClient();

        client.get(kWaterfall_API_URL + ".json", "placement=" + m_placement_id, new MyCallback() {

            @Override
            public void onStart() {
            }

            @Override
            public void onFinished(WebServiceResponse result) {

                try {
                    cbsLog("Utils callAPIForWaterfall onfinished");

                    cbsLog(result.responseString);

                    if (result.responseStatusCode == 200) {
                        String name;
                        String identifier;
                        String url;
                        JSONObject jObj;
                        JSONArray jArray;

                        HashMap<String, String> prodHashMap;
                        // The first pass copies each sdks entry into a string map, with missing
                        // url or cache stored as empty strings. A missing name or identifier makes
                        // get throw, which aborts the whole parse before any preload starts.
                        ArrayList<HashMap<String, String>> arrWaterfall = new ArrayList<HashMap<String, String>>();

                        cbsLog("Utils callAPIForWaterfall successs");

                        JSONObject jObject = new JSONObject(result.responseString);

                        jObject = jObject.getJSONObject("data");

                        jObject = jObject.getJSONObject("waterfall");

                        jArray = jObject.getJSONArray("sdks");

                        for (int i = 0; i < jArray.length(); i++) {
                            jObj = (JSONObject) jArray.get(i);

                            name = String.valueOf(jObj.get("name"));
                            identifier = String.valueOf(jObj.get("identifier"));
                            url = "";
                            String strCached = "";

                            if (jObj.has("url")) {
                                url = String.valueOf(jObj.get("url"));
                            }

                            if (jObj.has("cache")) {
                                strCached = String.valueOf(jObj.get("cache"));
                            }

                            prodHashMap = new HashMap<String, String>();
                            prodHashMap.put("name", name.toString());
                            prodHashMap.put("identifier", identifier.toString());
                            prodHashMap.put("url", url.toString());
                            prodHashMap.put("cache", strCached.toString());

                            arrWaterfall.add(prodHashMap);
                        }

                        cbsLog(arrWaterfall.toString());

                        if(arrWaterfall.size() > 0) {

                            for (int i=0; i<arrWaterfall.size(); i++) {

                                prodHashMap = arrWaterfall.get(i);

                                name = prodHashMap.get("name");
                                identifier = prodHashMap.get("identifier");
                                url = prodHashMap.get("url");
                                // An empty cache string parses as false, so entries without a
                                // cache key are never preloaded.
                                boolean bCached = Boolean.valueOf(prodHashMap.get("cache"));

                                if (bCached) {

                                    // Dispatches on the name case-insensitively; aerserv gets only
                                    // the identifier, the others also get the url, and names not
                                    // listed are ignored.
                                    if (name.equalsIgnoreCase("aerserv")) {
                                        PerkAerservPreAd.requestAd(identifier);
                                    } else if (name.equalsIgnoreCase("ima")) {
                                        PerkIMAPreAd.requestAd(identifier, url);
                                    } else if (name.equalsIgnoreCase("tremor")) {
                                        PerkTremorPreAd.requestAd(identifier, url);
                                    } else if (name.equalsIgnoreCase("rhythm")) {
                                        PerkRhythmPreAd.requestAd(identifier, url);
                                    } else if (name.equalsIgnoreCase("adcolony")) {
                                        PerkAdColonyPreAd.sharedManager().requestAd(identifier, url);
                                    } else if (name.equalsIgnoreCase("fan")) {
                                        PerkFANPreAd.requestAd(identifier, url);
                                    } else if (name.equalsIgnoreCase("yume")) {
                                        // Cleared immediately before initYuMeSDK; yume is started
                                        // by initialization rather than by a requestAd call.
                                        PerkYumeAd.m_bIsFromStreamingMode = false;
                                        YuMeInterface.getYuMeInterface().initYuMeSDK(identifier, url);
                                    } else if (name.equalsIgnoreCase("misavo")) {
                                        PerkMisavoPreAd.requestAd(identifier, url);
                                    }
                                }
                            }
                        }

                    } else {
                        cbsLog("Utils callAPIForWaterfall failed");

                        checkForCommonError(result.responseString);
                    }
                } catch (Exception ex) {
                    // Any exception, including a missing key, ends here with only a debug log
                    // line; "end" is logged on every path.
                    cbsLog("Utils callAPIForWaterfall exception");
                }

                cbsLog("Utils callAPIForWaterfall end");

            }
        });
    }

    // ---------------------------------------------------------------------------------------------------
    static void trackEvent(String eventName, Map<String, Object> parameters) {

        // Forwards to the host's event listener; parameters may be null, as in the "init" event,
        // and events are dropped when no listener is set.
        if (m_callbackAdEvents != null) {
            m_callbackAdEvents.onCommercialBreakSDKAdEvent(eventName, parameters);
        }
    }

    // ---------------------------------------------------------------------------------------------------
    static public void cbsLog(String log) {

        // Logs at warning level under tag "CBS" only while m_bIsDebugEnabled is set; this flag
        // also governs whether callAPIForWaterfall logs raw response bodies.
        if (m_bIsDebugEnabled)
            Log.w("CBS", log);
    }

    // ---------------------------------------------------------------------------------------------------
    static void checkForAdBlock(Context context, String strDomain) {
    }

    /*
	 * getAPIKey()
	 */
    static String getAPIKey(Context context) {

        // Memory comes first; a null or empty in-memory key is reloaded from preferences and
        // cached. The result is "" when neither holds a key, and if context is null the exception
        // leaves the in-memory value unchanged.
        try {
            // If API Key is not set then get from local.
            if (strAPIKey == null || strAPIKey.length() < 1) {

                SharedPreferences pre;

                pre = context.getSharedPreferences("CommercialBreakSDK", Context.MODE_PRIVATE);

                strAPIKey = pre.getString("CommercialBreakSDKKey", "");
            }

        } catch (Exception ex) {
        }

        return strAPIKey;
    }

    /*
	 * setAPIKey()
	 */
    static void setAPIKey(Context context, String strKey) {

        try {
            // Memory is updated even for a null or empty key, but only non-empty keys are saved,
            // so an empty key leaves the stored one in place and the next getAPIKey reloads it.
            strAPIKey = strKey;

            // If Key is valid then save in local.
            if (strAPIKey != null && strAPIKey.length() > 0) {

                SharedPreferences settings;
                SharedPreferences.Editor editor;

                settings = context.getSharedPreferences("CommercialBreakSDK", Context.MODE_PRIVATE);
                editor = settings.edit();
                editor.putString("CommercialBreakSDKKey", strAPIKey);
                // commit writes synchronously; its boolean result is ignored.
                editor.commit();
            }
        } catch (Exception ex) {
        }
    }
}
