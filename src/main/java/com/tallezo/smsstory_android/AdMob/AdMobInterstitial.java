/*
 * Wraps one Google Mobile Ads interstitial. The constructor initializes the SDK, builds a single
 * AdRequest, picks one of two ad unit IDs from GlobalConstants and starts the first load.
 * LoadInterstitial then shows the ad only if that load has finished. It also installs a listener
 * that requests a fresh ad with the same request after the ad closes or a load fails.
 */
package com.tallezo.smsstory_android.AdMob;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.tallezo.smsstory_android.GlobalConstants;

public class AdMobInterstitial {
    private Context context;
    private InterstitialAd mInterstitialAd;
    private AdRequest request;


    public AdMobInterstitial(Context context, boolean adMobInterstitialOnStartUp) {
        this.context = context;
        MobileAds.initialize(this.context, GlobalConstants.numberForAdMobInit);
        request = new AdRequest.Builder().addTestDevice("865FC4E658DA7AE272DF7591C8BBB607").build();
        mInterstitialAd = new InterstitialAd(this.context);
        // The flag selects the start-up ad unit instead of the regular one.
        if (adMobInterstitialOnStartUp) {
            mInterstitialAd.setAdUnitId(GlobalConstants.numberForAdMobInterstitialOnStartUp);
        } else {
            mInterstitialAd.setAdUnitId(GlobalConstants.numberForAdMobInterstitial);
        }
        mInterstitialAd.loadAd(request);
    }

    /**
     * A call made before any load has finished shows nothing. The listener is replaced on each
     * call and keeps an ad loading, so a later call can show it.
     */
    public void LoadInterstitial() {
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        }
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                mInterstitialAd.loadAd(request);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                mInterstitialAd.loadAd(request);
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdOpened() {
            }
        });

    }
}
