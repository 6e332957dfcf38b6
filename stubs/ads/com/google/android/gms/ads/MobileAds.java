// Stand-in for Google's AdMob SDK (not served by any registry here): lets AdMobInterstitial run.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    /**
     * Does nothing, unlike AdMob, which starts its SDK here.
     */
    public static void initialize(Context context, String applicationCode) {
    }
}
