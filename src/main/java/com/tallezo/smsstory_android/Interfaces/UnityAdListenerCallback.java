/*
 * Listener for a rewarded video, keyed by a combined book and section ID.
 */
package com.tallezo.smsstory_android.Interfaces;

public interface UnityAdListenerCallback {
    void watchUnityVideoReward(String bookIDSectionID);
    void removeListener();
}
