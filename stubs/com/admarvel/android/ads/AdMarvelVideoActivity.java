/* Stand-in for AdMarvel's AdMarvelVideoActivity (an ad mediation SDK, not served here): plays a video ad full screen. */
package com.admarvel.android.ads;

import adserver.StandInAdActivity;

public class AdMarvelVideoActivity extends StandInAdActivity {
}
