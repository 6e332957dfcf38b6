/*
 * Callback reporting whether ad initialization has finished, as a single boolean.
 */
package com.tallezo.smsstory_android.Interfaces;

public interface UnityAdsInitilaziedCallback {
    void unityAdsInitilizingFinished(boolean finished);
}
