/*
 * Callback reporting a banner load result and which banner it concerns.
 */
package com.tallezo.smsstory_android.Interfaces;

public interface UnityAdBannerCallback {
    void faildToLoadUnityAdBanner(boolean bannerLoaded, int whichBanner);
}
