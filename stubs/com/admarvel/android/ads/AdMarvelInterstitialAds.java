/*
 * Stand-in for AdMarvel's AdMarvelInterstitialAds (an ad mediation SDK, not served here): requests
 * the partner's ad from the ad server's stand-in (network "admarvel") and displays it in
 * AdMarvelActivity, or AdMarvelVideoActivity for a video ad.
 */
package com.admarvel.android.ads;

import android.app.Activity;
import android.content.Context;

import adserver.StandInAd;
import adserver.StandInAdActivity;

import java.util.Map;
import java.util.function.Consumer;

import org.json.JSONObject;

public class AdMarvelInterstitialAds {

    public interface AdMarvelInterstitialAdListener {
        void onRequestInterstitialAd(AdMarvelInterstitialAds ads);

        void onReceiveInterstitialAd(AdMarvelUtils.SDKAdNetwork network, AdMarvelInterstitialAds ads, AdMarvelAd ad);

        void onFailedToReceiveInterstitialAd(AdMarvelUtils.SDKAdNetwork network, AdMarvelInterstitialAds ads, int errorCode, AdMarvelUtils.ErrorReason reason);

        void onCloseInterstitialAd(AdMarvelInterstitialAds ads);

        void onAdmarvelActivityLaunched(AdMarvelActivity activity, AdMarvelInterstitialAds ads);

        void onAdMarvelVideoActivityLaunched(AdMarvelVideoActivity activity, AdMarvelInterstitialAds ads);

        void onClickInterstitialAd(String clickUrl, AdMarvelInterstitialAds ads);

        void onInterstitialDisplayed(AdMarvelInterstitialAds ads);
    }

    private AdMarvelInterstitialAdListener listener;
    private AdMarvelAd received;

    public AdMarvelInterstitialAds(Context context) {
    }

    public void setListener(AdMarvelInterstitialAdListener listener) {
        this.listener = listener;
    }

    public void requestNewInterstitialAd(Context context, Map<String, Object> targetParams, String partnerId, String siteId) {
        listener.onRequestInterstitialAd(this);
        if (!AdMarvelUtils.initialized) {
            listener.onFailedToReceiveInterstitialAd(AdMarvelUtils.SDKAdNetwork.ADMARVEL, this, 305, AdMarvelUtils.ErrorReason.NOT_INITIALIZED);
            return;
        }
        StandInAd.load("admarvel", partnerId, new Consumer<JSONObject>() {
            @Override
            public void accept(JSONObject ad) {
                if (ad == null) {
                    listener.onFailedToReceiveInterstitialAd(AdMarvelUtils.SDKAdNetwork.ADMARVEL, AdMarvelInterstitialAds.this, 204, AdMarvelUtils.ErrorReason.NO_AD_FOUND);
                } else {
                    received = new AdMarvelAd(ad);
                    listener.onReceiveInterstitialAd(AdMarvelUtils.SDKAdNetwork.ADMARVEL, AdMarvelInterstitialAds.this, received);
                }
            }
        });
    }

    public boolean isInterstitialAdAvailable() {
        return received != null;
    }

    public boolean displayInterstitial(Activity activity, AdMarvelUtils.SDKAdNetwork network, AdMarvelAd ad) {
        if (ad == null || ad != received)
            return false;
        received = null;
        boolean video = !ad.ad.optString("video").isEmpty();
        StandInAd.show(activity, ad.ad, video ? AdMarvelVideoActivity.class : AdMarvelActivity.class, new StandInAd.Listener() {
            @Override
            public void onShown(StandInAdActivity shown) {
                if (shown instanceof AdMarvelVideoActivity)
                    listener.onAdMarvelVideoActivityLaunched((AdMarvelVideoActivity) shown, AdMarvelInterstitialAds.this);
                else
                    listener.onAdmarvelActivityLaunched((AdMarvelActivity) shown, AdMarvelInterstitialAds.this);
                listener.onInterstitialDisplayed(AdMarvelInterstitialAds.this);
            }

            @Override
            public void onClosed() {
                listener.onCloseInterstitialAd(AdMarvelInterstitialAds.this);
            }
        });
        return true;
    }
}
