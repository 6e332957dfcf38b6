/*
 * Callback that starts watching, with a flag for what happens on success.
 */
package com.tallezo.smsstory_android.Interfaces;

public interface InfoOverlayCallback {
    void startWatching(boolean onSucGoToInfo);
}
