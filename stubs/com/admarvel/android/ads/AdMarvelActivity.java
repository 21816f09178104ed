/* Stand-in for AdMarvel's AdMarvelActivity (an ad mediation SDK, not served here): shows an ad full screen. */
package com.admarvel.android.ads;

import adserver.StandInAdActivity;

public class AdMarvelActivity extends StandInAdActivity {
}
