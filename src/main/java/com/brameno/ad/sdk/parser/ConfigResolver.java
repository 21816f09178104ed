/*
 * Builds the SDK's working settings map from the extras, app values and SDK values held in
 * AppSettings, then expands "[name]" placeholders inside those settings and inside strings passed
 * in later. loadConfig is the full pipeline: it loads the three maps and layers SDK values,
 * checked app values, defaults and chosen variables into one map. It then resolves placeholders in
 * every stored value and publishes timeouts, URLs and UI parameters to AppSettings through a
 * SettingsParser. Resolution runs through resolveText, which reads the shared values map plus a
 * per-ad override table that parseAdMediation fills and clears for each mediation entry.
 * substitute and the private steps need loadSettings to have run (loadConfig and resolveWith call
 * it), since it sets the maps and key sets they read.
 */
package com.brameno.ad.sdk.parser;

import com.brameno.ad.sdk.settings.AppSettings;
import com.brameno.ad.sdk.util.DeviceUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An instance keeps its maps and override table between calls; each loadSettings or resolveWith
 * call rebinds the maps to the ones AppSettings returns at that moment.
 */
public final class ConfigResolver {
    /**
     * Key sets taken by loadSettings from values, appValues and sdkValues; the loops over keys
     * iterate these rather than the maps directly.
     */
    private Set<String> valueKeys;
    private Set<String> appKeys;
    private Set<String> sdkKeys;
    /**
     * App-supplied and SDK-supplied string settings; sdkValues also supplies the deviceType and
     * orientation that parseAdMediation matches against.
     */
    private HashMap<String, String> appValues;
    private HashMap<String, String> sdkValues;
    /**
     * Merged settings whose entries may be String, JSONObject or JSONArray; setValue keeps
     * whichever type a key already holds, and every placeholder lookup in resolveText reads this
     * map.
     */
    private HashMap<String, Object> values;
    /**
     * Replacements for placeholder names that apply to one mediation entry; resolveText consults
     * them before values, and only while mappingEnabled is true.
     */
    private HashMap<String, String> orientationOverrides;
    private boolean mappingEnabled;
    /**
     * Created by loadSettings; loadConfig reads settings from it and stores the results in
     * AppSettings.
     */
    private SettingsParser settingsReader;
    /**
     * Names that resolveText leaves as placeholders and that applyVariable accepts
     * unconditionally; loadConfig fills it.
     */
    private ArrayList<String> reservedKeys;

    /**
     * values and the key sets stay null until loadSettings runs, so it must be called, directly or
     * through loadConfig or resolveWith, before anything that reads them.
     */
    public ConfigResolver() {
        appValues = new HashMap<String, String>();
        sdkValues = new HashMap<String, String>();
        orientationOverrides = new HashMap<String, String>();
        mappingEnabled = false;
        settingsReader = null;
        reservedKeys = new ArrayList<String>();
    }

    /**
     * sdkValues is passed through normalizeMap and the result is stored back in AppSettings first,
     * so this object and AppSettings hold the same map afterwards.
     */
    protected final void loadSettings() {
        this.values = AppSettings.getExtras();
        appValues = AppSettings.getAppValues();
        AppSettings.sdkValues = AppSettings.normalizeMap(AppSettings.sdkValues);
        sdkValues = AppSettings.sdkValues;
        valueKeys = this.values.keySet();
        appKeys = appValues.keySet();
        sdkKeys = sdkValues.keySet();
        settingsReader = new SettingsParser();
    }

    /**
     * Absent keys and null entries both give "", so callers treat blank and absent alike; JSON
     * entries come back as their JSON text.
     */
    final String getValue(String key) {
        Object val = values.get(key);
        String result = "";
        if (val != null) {
            result = val.toString();
        }
        return result;
    }

    /**
     * App values are applied before SDK values, so a name present in both takes the app value and
     * the SDK pass finds no placeholder left. Example: appValues {w: 300} and sdkValues {w: 320}
     * turn "[w]" into "300". Whatever remains goes to resolveText without URL encoding.
     */
    final String substitute(String str) {
        String result = str;
        for (String key : appKeys) {
            String preKey = wrapKey(key);
            String eventValue = appValues.get(key);
            if (result.contains(preKey)) {
                result = result.replace(preKey, eventValue);
            }
        }

        for (String key : sdkKeys) {
            String preKey = wrapKey(key);
            String eventValue = sdkValues.get(key);
            if (result.contains(preKey)) {
                result = result.replace(preKey, eventValue);
            }
        }

        result = resolveText(result, false);

        return result;
    }

    /**
     * Fills gaps from the "defaultValues" JSON object: a default is stored only when the key is
     * absent or its current value is blank. Example: defaults {"w":"320"} with w = " " store
     * "320"; with w = "640" nothing changes. Invalid JSON throws JSONException up to loadConfig.
     */
    private void applyDefaultValues() throws JSONException {
        String defaultString = getValue("defaultValues");
        if (!DeviceUtils.isBlank(defaultString)) {
            JSONObject defaultObj = new JSONObject(defaultString);
            for (Iterator<String> keys = defaultObj.keys(); keys.hasNext(); ) {
                String key = keys.next();
                String defaultValue = defaultObj.getString(key);
                String value = "";

                if (values.containsKey(key)) {
                    value = values.get(key).toString();
                }

                boolean isEmpty = DeviceUtils.isBlank(value);

                if (isEmpty) {
                    values.put(key, defaultValue);
                }
            }
        }
    }

    /**
     * "variables" maps each variable name to an ordered array of candidate templates; the first
     * candidate applyVariable accepts is kept and later ones are skipped, and when none is
     * accepted the variable is left as "".
     */
    private void applyVariables() throws JSONException {
        String variableString = getValue("variables");
        if (!DeviceUtils.isBlank(variableString)) {

            JSONObject variableObj = new JSONObject(variableString);
            for (Iterator<String> keys = variableObj.keys(); keys.hasNext(); ) {
                String key = keys.next();
                JSONArray variableValues = variableObj.getJSONArray(key);
                for (int i = 0; i < variableValues.length(); i++) {
                    String val = variableValues.getString(i);
                    boolean result = applyVariable(key, val);
                    if (result) {
                        break;
                    }
                }
            }
        }

        // The merged map is handed to AppSettings and read back, so afterwards values refers to
        // whatever getExtras returns.
        AppSettings.setExtras(values);
        values = AppSettings.getExtras();
    }

    /**
     * Tests one candidate and, when accepted, stores it unresolved as the variable's value.
     * Example: candidates "[userId]" then "[deviceId]" with userId blank and deviceId "abc": the
     * first is rejected, the second accepted, so the variable holds "[deviceId]", which
     * resolveText's first pass inserts and its second pass expands to "abc".
     */
    private boolean applyVariable(String variable, String value) {
        // Blanking first means a candidate naming the variable itself cannot count as having a
        // value, and a rejected variable ends up empty rather than keeping an earlier value.
        values.put(variable, "");
        boolean success = false;
        // Every key is checked rather than stopping at the first hit; the reserved-name scan does
        // not depend on the key, so it gives the same answer on each round.
        for (String key : valueKeys) {
            String val = values.get(key).toString();
            String preKey = wrapKey(key);
            boolean match = false;
            for (int i = 0; i < reservedKeys.size(); i++) {
                if (value.contains(wrapKey(reservedKeys.get(i)))) {
                    match = true;
                    break;
                }
            }

            // accepted when it references a reserved key or a key that already has a value
            if (match || (value.trim().contains(preKey.trim()) && !DeviceUtils.isBlank(val))) {
                success = true;
            }
        }

        if (success) {
            values.put(variable, value);
        }
        return success;
    }

    /**
     * For each key in valueMapping whose current value appears as a name in its inner object,
     * records the mapped value as an override. Example: {"size":{"small":"320"}} with size =
     * "small" overrides size with "320"; size = "large" leaves it alone.
     */
    private void collectValueMappings(JSONObject valueMapping) throws JSONException {
        for (Iterator<String> keys = valueMapping.keys(); keys.hasNext(); ) {
            String key = keys.next();
            boolean isValueReady = values.containsKey(key);

            if (isValueReady) {
                String value = values.get(key).toString();
                JSONObject keyMap = valueMapping.getJSONObject(key);

                boolean isMappingExists = keyMap.has(value);
                // Overrides already taken from the deviceType block win, since parseAdMediation
                // records them before calling this.
                boolean isAlreadyMapped = orientationOverrides.containsKey(key);
                if (isMappingExists && !isAlreadyMapped) {
                    String val = keyMap.getString(value);
                    orientationOverrides.put(key, val);
                }
            }
        }
    }

    /**
     * The caller's map overrides same-named entries before str is resolved; a null map resolves
     * against the settings alone, and encode URL-encodes every inserted value.
     */
    public final String resolveWith(String str, boolean encode, HashMap<String, String> map) {
        loadSettings();

        if (map != null) {
            for (String key : map.keySet()) {
                values.put(key, map.get(key));
            }
        }

        return resolveText(str, encode);
    }

    /**
     * Works in two passes. First, placeholders for keys listed in "variables" are replaced with
     * their current values; a "variables" string that is not valid JSON returns the input
     * unchanged. Second, each "[name]" is looked up: reserved names stay as placeholders, an
     * override wins over the stored value when mapping is on, and locked names still present after
     * that are blanked. With encode the inserted values are URL-encoded. Example: values
     * {w: 320} turn "s=[w]&e=[eventName]" into "s=320&e=[eventName]".
     */
    private String resolveText(String str, boolean encode) {
        String result = str;
        try {
            // Pass one: a variable's stored value is often itself a template such as "[deviceId]",
            // so it is inserted first and expanded by pass two.
            String variableString = getValue("variables");
            if (!DeviceUtils.isBlank(variableString)) {
                JSONObject variableObj = new JSONObject(variableString);
                for (Iterator<String> keys = variableObj.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    String preKey = wrapKey(key);
                    if (values.containsKey(key)) {
                        boolean isPresent = result.contains(preKey);
                        if (isPresent) {
                            String value = values.get(key).toString();
                            result = result.replace(preKey, value);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            // A JSON error here returns the text untouched, before any name is looked up.
            return str;
        }

        try {
            String entry;
            // Text lacking either bracket skips pass two and comes back as pass one left it.
            if (result.contains("[") && result.contains("]")) {
                // Each piece after a "[" contributes its text up to the first "]" as a candidate
                // name, and the piece before the first "[" is tried too. Names are gathered once
                // from the text as it stands here, so a placeholder that appears only inside an
                // inserted value is not looked up on its own.
                for (String txt : result.split("\\[")) {
                    String[] seq = txt.split("\\]");
                    // A piece that is only "]" splits to an empty array and is skipped; a piece
                    // beginning with "]" yields a blank name that every check below ignores.
                    if (seq.length > 0) {
                        entry = seq[0];
                        String finalEntry = wrapKey(entry);
                        // Reserved names stay as placeholders for later filling; skipping here
                        // also keeps them out of the locked-key blanking below.
                        boolean skip = reservedKeys.contains(entry);
                        if (skip) {
                            continue;
                        }

                        // An override replaces the placeholder first; once it is gone the lookup
                        // below finds nothing to replace, so the override wins over the stored
                        // value.
                        if (!DeviceUtils.isBlank(entry) && (mappingEnabled && orientationOverrides.containsKey(entry))) {
                            String value = orientationOverrides.get(entry);
                            if (encode) {
                                value = DeviceUtils.urlEncode(value);
                            }
                            result = result.replace(finalEntry, value);
                        }

                        if (!DeviceUtils.isBlank(entry) && values.containsKey(entry)) {
                            String value = values.get(entry).toString();
                            if (encode) {
                                value = DeviceUtils.urlEncode(value);
                            }
                            result = result.replace(finalEntry, value);
                        }

                        // lockedKeys is parsed again for each name, and invalid JSON there ends
                        // pass two with the replacements made so far.
                        String keyString = getValue("lockedKeys");
                        if (!DeviceUtils.isBlank(keyString)) {
                            JSONObject keyObj = new JSONObject(keyString);

                            // A locked name is blanked only if its placeholder survived both
                            // replacements above, meaning it had neither an override nor a stored
                            // value.
                            if (!DeviceUtils.isBlank(entry) && (keyObj.has(entry) && !reservedKeys.contains(entry))) {
                                result = result.replace(finalEntry, "");
                            }
                        }
                    }
                }
                return result;
            }
        } catch (JSONException e) {
            return result;
        }
        return result;
    }

    /**
     * Brackets a name for matching: "w" and " w " both give "[w]", while anything already
     * containing "[" is returned as is, without trimming.
     */
    private static String wrapKey(String key) {
        if (!key.contains("[")) {
            return "[" + key.trim() + "]";
        }
        return key;
    }

    /**
     * Copies every SDK value into values, overwriting extras of the same name, so
     * validateAppValues compares app values against them.
     */
    private void copySdkValues() {
        for (String key : sdkKeys) {
            String str = sdkValues.get(key);
            values.put(key, str);
        }
    }

    /**
     * Merges app values into values. A display key's value is first checked against a format and
     * dropped entirely when it fails; otherwise the rule below decides. A key counts as locked
     * only when "lockedKeys" maps it to exactly "yes".
     */
    private void validateAppValues() throws JSONException {
        String keysString = getValue("lockedKeys");
        JSONObject keyObj = null;
        if (!DeviceUtils.isBlank(keysString)) {
            keyObj = new JSONObject(keysString);
        }
        for (String key : appKeys) {
            boolean addValue;
            String appValue = appValues.get(key);

            switch (key) {
                case "fullscreen":
                case "closeDisplayButtonVisible":
                case "skipButtonVisible":
                case "countDownTimerVisible":
                case "allowDeviceBackButtonPress":
                    // Whole-string match: a number with % or px, or true, false, yes or no.
                    // Example: "50%" and "no" pass, "50" and "Yes" fail.
                    addValue = Pattern.matches("(\\d+(%|px)|true|false|yes|no)", appValue);
                    break;
                case "closeDisplayButtonPosition":
                case "skipButtonPosition":
                case "countDownTimerPosition":
                    // The value must be a JSON object whose names are right, top, left or bottom
                    // and whose values are numbers with % or px, such as
                    // {"right":"10px","top":"5%"}; text that is not a JSON object fails.
                    addValue = allKeysMatch(appValue, "(\\d+(%|px))", "(right|top|left|bottom)");
                    break;
                case "closeDisplayButtonSize":
                case "skipButtonSize":
                case "countDownTimerSize":
                    // As for positions, but names must be width or height and values must be in
                    // px, so {"width":"5%"} fails.
                    addValue = allKeysMatch(appValue, "(\\d+(px))", "(width|height)");
                    break;
                default:
                    // Keys outside the display set are accepted in any form.
                    addValue = true;
                    break;
            }
            if (!addValue) {
                continue;
            }

            String sdkVal = "";
            boolean isLocked = false;
            // After copySdkValues this holds the SDK value when one exists, otherwise the extras
            // value.
            if (values.containsKey(key)) {
                sdkVal = values.get(key).toString();
            }

            if (keyObj != null && keyObj.has(key)) {
                String lockType = keyObj.getString(key);
                isLocked = lockType.equals("yes");
            }

            String value = sdkVal.trim();
            addValue = DeviceUtils.isBlank(value);

            // an app value replaces a present SDK value only when it is set and the key is not locked
            if (!addValue && !DeviceUtils.isBlank(appValue) && !isLocked) {
                addValue = true;
            }

            if (addValue) {
                boolean condition1 = key.equals("closeDisplayButtonVisible");
                boolean condition2 = key.equals("skipButtonVisible");
                boolean condition3 = key.equals("countDownTimerVisible");
                boolean condition4 = key.equals("allowDeviceBackButtonPress");

                // The four visibility flags are stored as "true" or "false": "false" when either
                // the app value or the current value is a number with % or px, false or no.
                // Example: app "yes" with current "no" gives "false"; app "true" with current ""
                // gives "true". fullscreen keeps the app value as given.
                if (condition1 || condition2 || condition3 || condition4) {
                    boolean cond1 = Pattern.matches("(\\d+(%|px)|false|no)", appValue);
                    boolean cond2 = Pattern.matches("(\\d+(%|px)|false|no)", sdkVal);

                    if (cond1 || cond2) {
                        appValue = "false";
                    } else {
                        appValue = "true";
                    }
                }
                values.put(key, appValue);
            }
        }
    }

    /**
     * Resolves placeholders inside every stored value except variables, lockedKeys and the
     * variables themselves, whose templates must stay unexpanded for resolveText's first pass.
     * adMediation gets per-entry treatment; other values are rewritten in place by replaceInValue.
     */
    private void applyAll() throws JSONException {
        for (String key : valueKeys) {
            boolean cond = (!key.equals("variables") && !key.equals("lockedKeys"));

            if (cond) {

                String variableString = getValue("variables");
                boolean isVariable = false;
                if (!DeviceUtils.isBlank(variableString)) {
                    JSONObject variableObj = new JSONObject(variableString);
                    isVariable = variableObj.has(key);
                }

                if (!isVariable) {
                    if (key.equals("adMediation")) {
                        parseAdMediation(key);
                    } else {
                        replaceInValue(values.get(key), getRawValue(key), key);
                    }
                }
            }
        }

        // Publishes the rewritten map back to AppSettings.
        AppSettings.setExtras(values);
    }

    /**
     * Builds the merged map and publishes settings read through the parser; invalid JSON in any
     * JSON-valued setting it parses throws JSONException.
     */
    protected final void loadConfig() throws JSONException {
        loadSettings();

        // Repeated calls append these names again; the list is only queried with contains, so
        // duplicates change nothing.
        reservedKeys.add("eventName");
        reservedKeys.add("vpaidEventParameters");
        reservedKeys.add("mediationName");
        reservedKeys.add("duration");
        // eventName, vpaidEventParameters and mediationName are stored as their own names and
        // duration as blank, so each reserved name has an entry in values.
        values.put("eventName", "eventName");
        values.put("vpaidEventParameters", "vpaidEventParameters");
        values.put("mediationName", "mediationName");
        values.put("duration", "");

        // Order matters: SDK values first so app values are judged against them, defaults only for
        // gaps both left, variables after defaults so candidates can rely on defaulted values, and
        // applyAll last so every value is expanded with the final map.
        copySdkValues();
        validateAppValues();
        applyDefaultValues();
        applyVariables();
        applyAll();

        SettingsParser parser = this.settingsReader;
        // Numeric settings go through parseDouble or parseInt, so a non-numeric value throws
        // NumberFormatException out of loadConfig.
        String formatValue = parser.getSetting("configFormatVersion");
        if (!DeviceUtils.isBlank(formatValue)) {
            AppSettings.configFormatVersion = Double.parseDouble(formatValue);
        }

        String masterConfigUrl = parser.getSetting("masterConfigUrl");
        if (!DeviceUtils.isBlank(masterConfigUrl)) {
            AppSettings.masterConfigUrl = masterConfigUrl;
        }

        String appConfigUrl = parser.getSetting("appConfigUrl");
        if (!DeviceUtils.isBlank(appConfigUrl)) {
            AppSettings.appConfigUrl = appConfigUrl;
        }

        String vastTemplate = parser.getSetting("vpaidTemplateUrl");
        if (!DeviceUtils.isBlank(vastTemplate)) {
            AppSettings.vpaidTemplateUrl = vastTemplate;
        }

        String vastScript = parser.getSetting("vastVpaidJs");
        if (!DeviceUtils.isBlank(vastScript)) {
            AppSettings.vastVpaidJs = vastScript;
        }

        String trackingUrl = parser.getSetting("trackingUrl");
        if (!DeviceUtils.isBlank(trackingUrl)) {
            AppSettings.trackingUrl = trackingUrl;
        }

        String timeOutValue = parser.getSetting("nextConfigRequestTimeIntervalSeconds");
        if (!DeviceUtils.isBlank(timeOutValue)) {
            // Seconds become milliseconds: "2.5" gives 2500.0.
            AppSettings.configRequestInterval = Double.parseDouble(timeOutValue) * 1000;
        }

        timeOutValue = parser.getSetting("adRequestTimeoutSeconds");
        if (!DeviceUtils.isBlank(timeOutValue)) {
            AppSettings.adRequestTimeout = Double.parseDouble(timeOutValue) * 1000;
        }

        String wrapperLimit = parser.getSetting("wrapperLevels");
        if (!DeviceUtils.isBlank(wrapperLimit)) {
            AppSettings.wrapperLevels = Integer.parseInt(wrapperLimit);
        }

        parser.parseAdTypes();

        parser.cacheSetting("closeDisplayButtonVisible");
        parser.cacheSetting("closeDisplayButtonPosition");
        parser.cacheSetting("closeDisplayButtonSize");

        // Button image URLs are stored only when set, so a blank one adds no entry.
        String key = parser.getSetting("closeDisplayButtonUrl");
        if (!DeviceUtils.isBlank(key)) {
            parser.cachedSettings.put("closeDisplayButtonUrl", key);
        }

        parser.cacheSetting("skipButtonVisible");
        parser.cacheSetting("skipButtonPosition");
        parser.cacheSetting("skipButtonSize");

        key = parser.getSetting("skipButtonUrl");
        if (!DeviceUtils.isBlank(key)) {
            parser.cachedSettings.put("skipButtonUrl", key);
        }

        parser.cacheSetting("countDownTimerVisible");
        parser.cacheSetting("countDownTimerPosition");
        parser.cacheSetting("countDownTimerSize");

        key = parser.getSetting("countDownTimerUrl");
        if (!DeviceUtils.isBlank(key)) {
            parser.cachedSettings.put("countDownTimerUrl", key);
        }

        parser.cacheSetting("allowDeviceBackButtonPress");
        parser.cacheSetting("mapUrlRequests");

        // The delays and timeouts below are converted to milliseconds but stored as text under
        // their Seconds names. A parsed value comes from String.valueOf(double), so "1.5" gives
        // "1500.0", while the unset defaults are whole-number strings such as "1000".
        String skipOffset = parser.getSetting("skipButtonDelaySeconds");
        String skipDelay = "1000";
        if (!DeviceUtils.isBlank(skipOffset)) {

            double result = Double.parseDouble(skipOffset) * 1000;
            skipDelay = String.valueOf(result);
        }

        String closeDelay = parser.getSetting("closeDisplayButtonDelaySeconds");
        String displayDelay = "1000";
        if (!DeviceUtils.isBlank(closeDelay)) {

            double result = Double.parseDouble(closeDelay) * 1000;
            displayDelay = String.valueOf(result);
        }

        String adLoadTimeout = parser.getSetting("vpaidTimeoutSeconds");
        String initialTimeOut = "1000";
        if (!DeviceUtils.isBlank(adLoadTimeout)) {

            double result = Double.parseDouble(adLoadTimeout) * 1000;
            initialTimeOut = String.valueOf(result);
        }

        String adLoadedTimeout = parser.getSetting("adLoadedTimeoutSeconds");
        String adLoadTime = "1000";
        if (!DeviceUtils.isBlank(adLoadedTimeout)) {

            double result = Double.parseDouble(adLoadedTimeout) * 1000;
            adLoadTime = String.valueOf(result);
        }

        String adStartTimeout = parser.getSetting("startAdTimeoutSeconds");
        String adStartTime = "1000";
        if (!DeviceUtils.isBlank(adStartTimeout)) {

            double result = Double.parseDouble(adStartTimeout) * 1000;
            adStartTime = String.valueOf(result);
        }

        String adPlayTimeout = parser.getSetting("adPlayingTimeoutSeconds");
        String adPlayTime = "2000";
        if (!DeviceUtils.isBlank(adPlayTimeout)) {

            double result = Double.parseDouble(adPlayTimeout) * 1000;
            adPlayTime = String.valueOf(result);
        }

        String adResumeTimeout = parser.getSetting("adResumeTimeoutSeconds");
        String adResumeTime = "600000";
        if (!DeviceUtils.isBlank(adResumeTimeout)) {

            double result = Double.parseDouble(adResumeTimeout) * 1000;
            adResumeTime = String.valueOf(result);
        }

        String heartbeatTimeout = parser.getSetting("heartbeatTimeoutSeconds");
        String heartbeatTime = "3000";
        if (!DeviceUtils.isBlank(heartbeatTimeout)) {

            double result = Double.parseDouble(heartbeatTimeout) * 1000;
            heartbeatTime = String.valueOf(result);
        }

        // Unset defaults in milliseconds: 1000 for VPAID load, ad loaded, ad start, skip delay and
        // close delay, 2000 for playing, 600000 for resume and 3000 for heartbeat.
        parser.cachedSettings.put("vpaidTimeoutSeconds", initialTimeOut);
        parser.cachedSettings.put("adLoadedTimeoutSeconds", adLoadTime);
        parser.cachedSettings.put("startAdTimeoutSeconds", adStartTime);
        parser.cachedSettings.put("adPlayingTimeoutSeconds", adPlayTime);
        parser.cachedSettings.put("adResumeTimeoutSeconds", adResumeTime);
        parser.cachedSettings.put("heartbeatTimeoutSeconds", heartbeatTime);

        parser.cachedSettings.put("skipButtonDelaySeconds", skipDelay);
        parser.cachedSettings.put("closeDisplayButtonDelaySeconds", displayDelay);

        // AppSettings receives the parser's map itself, after all UI entries have been written.
        AppSettings.uiParams = parser.cachedSettings;

        parser.parseTrackingEvents("masterTracking");
        parser.parseTrackingEvents("appTracking");

        parser.parseAdMediation();
        parser.parseVastTrackingHeaders();
    }

    /**
     * True only if str is a JSON object where every name matches keyRegex and every value matches
     * valueRegex; a name mismatch returns at once, and a value mismatch makes the next name check
     * fail or ends with false. "{}" passes, and text that is not a JSON object gives false.
     */
    private static boolean allKeysMatch(String str, String valueRegex, String keyRegex) {
        boolean result = true;
        try {
            JSONObject obj = new JSONObject(str);
            for (Iterator<String> keys = obj.keys(); keys.hasNext(); ) {
                String key = keys.next();
                String value = obj.getString(key);

                result = (result && Pattern.matches(keyRegex, key));
                if (!result) {
                    return false;
                }

                result = (result && Pattern.matches(valueRegex, value));
            }
        } catch (JSONException e) {
            return false;
        }
        return result;
    }

    /**
     * Walks arrays and objects down to string leaves, resolves each leaf and patches the result
     * into the key's whole stored text, which setValue parses back. Non-string leaves such as
     * numbers are left alone, and since String.replace swaps every copy, identical leaves change
     * together.
     */
    private void replaceInValue(Object value, String referrer, String key) throws JSONException {
        if (value instanceof JSONArray) {

            // Iterates a copy parsed from the array's text; the stored value changes only through
            // setValue.
            JSONArray vals = new JSONArray(value.toString());
            for (int i = 0; i < vals.length(); i++) {
                Object obj = vals.get(i);
                replaceInValue(obj, referrer, key);
            }
        } else if (value instanceof JSONObject) {
            replaceInObject(value, referrer, key);
        } else if (value instanceof String) {
            String str = value.toString();
            boolean encode = str.startsWith("http:") || str.startsWith("https:");
            // replace inside the current stored value so earlier replacements are kept
            String current = getRawValue(key);
            str = resolveText(str, encode);
            if (values.get(key) instanceof String) {
                // A plain string value is the leaf itself, so this is a direct text swap.
                current = current.replace(value.toString(), str);
            } else {
                // JSON text holds the leaf and its substitution quoted and escaped, as getRawValue
                // gives them
                current = current.replace(JSONObject.quote(value.toString()).replace("\\/", "/"),
                        JSONObject.quote(str).replace("\\/", "/"));
            }
            // Stores the patched text back in the key's current type; the next leaf starts from
            // this updated text.
            setValue(key, current);
        }
    }

    /**
     * Resolves every member of a JSON object through replaceInValue; as with arrays, all edits
     * land in the key's stored value.
     */
    private void replaceInObject(Object obj, String referrer, String key) throws JSONException {
        JSONObject object = new JSONObject(obj.toString());
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String objKey = keys.next();
            Object val = object.get(objKey);
            replaceInValue(val, referrer, key);
        }
    }

    /**
     * Parses val back into the type the key already holds; a key holding another type, or none, is
     * left unchanged, and invalid array or object text throws JSONException.
     */
    private void setValue(String key, String val) throws JSONException {
        Object object = values.get(key);

        if (object instanceof JSONArray) {
            values.put(key, new JSONArray(val));
        } else if (object instanceof JSONObject) {
            values.put(key, new JSONObject(val));
        } else if (object instanceof String) {
            values.put(key, val);
        }
    }

    /**
     * Returns the stored value's text with escaped slashes "\/" turned into "/", matching the
     * quoted leaves replaceInValue searches for.
     */
    private String getRawValue(String key) {
        String value = values.get(key).toString();
        String format = value.replace("\\/\\/", "//");
        format = format.replace("\\/", "/");
        return format;
    }

    /**
     * Rebuilds adMediation, an object mapping ad type to an array of entries, resolving each
     * entry's name, url and header values. The rebuilt entry keeps only deviceType, valueMapping,
     * name, url and headers, so other fields are dropped; an absent name, url or headers throws
     * JSONException.
     */
    private void parseAdMediation(String key) throws JSONException {
        JSONObject raw = new JSONObject();
        String value = getRawValue(key);
        JSONObject mediationValues = new JSONObject(value);

        for (Iterator<String> iterator = mediationValues.keys(); iterator.hasNext(); ) {
            String adType = iterator.next();

            JSONArray adObjs = mediationValues.getJSONArray(adType);

            JSONArray parsedAdObjs = new JSONArray();
            for (int i = 0; i < adObjs.length(); i++) {
                JSONObject parsedAdObj = new JSONObject();
                JSONObject adObj = adObjs.getJSONObject(i);

                // Overrides belong to one entry, so they are reset before each one and never carry
                // into the next.
                mappingEnabled = false;
                orientationOverrides.clear();

                // deviceType is keyed by the SDK's deviceType value, then by its orientation
                // value. Example: deviceType "phone", orientation "portrait" and
                // {"phone":{"portrait":{"w":"320"}}} make "[w]" resolve to "320" for this entry
                // even when values holds w = 640.
                if (adObj.has("deviceType")) {
                    JSONObject deviceTypes = adObj.getJSONObject("deviceType");
                    parsedAdObj.put("deviceType", deviceTypes);

                    String deviceType = sdkValues.get("deviceType");

                    if (deviceTypes.has(deviceType)) {
                        JSONObject deviceTypeObj = deviceTypes.getJSONObject(deviceType);
                        String orientationKey = sdkValues.get("orientation");

                        if (deviceTypeObj.has(orientationKey)) {
                            JSONObject overrides = deviceTypeObj.getJSONObject(orientationKey);
                            for (Iterator<String> overrideKeys = overrides.keys(); overrideKeys.hasNext(); ) {
                                String overrideKey = overrideKeys.next();
                                String overrideValue = overrides.getString(overrideKey);
                                orientationOverrides.put(overrideKey, overrideValue);
                            }
                            mappingEnabled = true;
                        }
                    }
                }
                // valueMapping turns mapping on even without a device match, adding overrides only
                // for names not already taken.
                if (adObj.has("valueMapping")) {
                    mappingEnabled = true;
                    JSONObject valueMapping = adObj.getJSONObject("valueMapping");
                    parsedAdObj.put("valueMapping", valueMapping);
                    collectValueMappings(valueMapping);
                }

                String name = adObj.getString("name");
                String url = adObj.getString("url");
                // headers is read as a string holding JSON; each header value is resolved without
                // encoding and written back in place.
                JSONObject headers = new JSONObject(adObj.getString("headers"));

                String nameValue = resolveText(name, false);
                // Only the url is URL-encoded; name and header values are inserted raw.
                String urlValue = resolveText(url, true);

                parsedAdObj.put("name", nameValue);
                parsedAdObj.put("url", urlValue);

                for (Iterator<String> headerIterator = headers.keys(); headerIterator.hasNext(); ) {
                    String headerKey = headerIterator.next();
                    String headerValue = headers.getString(headerKey);
                    String resolvedValue = resolveText(headerValue, false);
                    headers.put(headerKey, resolvedValue);
                }
                parsedAdObj.put("headers", headers);
                parsedAdObjs.put(parsedAdObj);
            }
            raw.put(adType, parsedAdObjs);
        }

        // Clearing here keeps the last entry's overrides out of later resolveText calls from
        // substitute or resolveWith.
        mappingEnabled = false;
        orientationOverrides.clear();
        // The rebuilt object replaces the stored value through setValue, which parses it back into
        // the key's current type.
        setValue(key, raw.toString());
    }
}
