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

                    String appConfigUrl = config.getValue("appConfigUrl");

                    if(!DeviceUtils.isBlank(appConfigUrl)){
                        AppSettings.appConfigUrl = config.substitute(appConfigUrl);
                    }

                    // For Loading App Specific Config
                    String appConfig = AppSettings.appConfig;

                    if(DeviceUtils.isBlank(appConfig))
                    {
                        listener.appConfigRequested = true;
                        listener.load(listener.configListener, AppSettings.appConfigUrl);
                    }
                    else
                    {
                        parse(appConfig);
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

    private static void applyKeyValues(String json) throws JSONException
    {
        if(!DeviceUtils.isBlank(json)) {

            JSONObject data = new JSONObject(json);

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
