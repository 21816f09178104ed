/* Stand-in for AdMarvel's AdMarvelAd (an ad mediation SDK, not served here): a received ad. */
package com.admarvel.android.ads;

import org.json.JSONObject;

public class AdMarvelAd {
    final JSONObject ad;

    AdMarvelAd(JSONObject ad) {
        this.ad = ad;
    }
}
