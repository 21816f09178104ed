package com.brameno.ad.sdk.parser;

import com.brameno.ad.sdk.remote.ConfigLoader;
import com.brameno.ad.sdk.settings.AppSettings;
import com.brameno.ad.sdk.util.AdErrorCode;
import com.brameno.ad.sdk.util.DeviceUtils;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public final class ConfigParser{

    private ConfigResolver config;
    private ConfigLoader listener;

    // variables used for detecting master config succesfully parsed or not
    private boolean loaded=false;

    public ConfigParser(ConfigLoader listener) {

        this.listener = listener;
    }


    public void parse(String json){

        try{
            config = new ConfigResolver();

            JSONObject data = null;

            if(!DeviceUtils.isBlank(json)) {
                data = new JSONObject(json);
            }

            String version="";

            if(data != null && data.has("configFormatVersion")) {
                version=data.getString("configFormatVersion");
            }

            // Only config format version 1.0 is supported
            if(!DeviceUtils.isBlank(version)  && (version.equalsIgnoreCase("1.0")) )
            {
                applyKeyValues(json);

                // For Loading Master Config
                if(!this.loaded) {

                    this.loaded = true;

                    config.loadSettings();

                    String newSession = config.getValue("appConfigUrl");

                    if(!DeviceUtils.isBlank(newSession)){
                        AppSettings.sessionId = config.substitute(newSession);
                    }

                    // For Loading App Specific Config
                    String appId = AppSettings.appId;

                    if(DeviceUtils.isBlank(appId))
                    {
                        listener.appConfigRequested = true;
                        listener.load(listener.configListener, AppSettings.sessionId);
                    }
                    else
                    {
                        parse(appId);
                    }
                }

                // For Loading App Specific Config
                else {

                    loadAppConfig();

                }
            }
            else if(this.loaded)
            {
                loadAppConfig();
            }
            ////this means remote settings are not available
            else {

                reportNetworkError();

            }

        }

        // Gets JSON exception when response is not in proper json format. So registered to this error code.
        catch (JSONException e){
            reportNetworkError();
        }

    }

    private static void applyKeyValues(String appId) throws JSONException
    {
        if(!DeviceUtils.isBlank(appId)) {

            JSONObject data = new JSONObject(appId);

            Iterator<String> keys = data.keys();

            while(keys.hasNext()){

                String key = keys.next();

                if(data.has(key)) {
                    AppSettings.putExtra(key, data.get(key));
                }
            }
        }
    }

    private void loadAppConfig() {

        try {

            config.loadConfig();
            listener.configListener.onReady();

        }
        // Gets JSON exception when response is not in proper json format. So registered to this error code.
        catch (JSONException e){

            reportNetworkError();
        }
        catch (Exception e) {

            reportNetworkError();}
    }

    private void reportNetworkError() {

        //this means remote settings(Master Configuration) are not available
        listener.configListener.onFailure(AdErrorCode.NETWORK_ERROR);
    }

}
