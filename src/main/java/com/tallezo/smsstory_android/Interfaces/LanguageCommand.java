/*
 * Commands from the language popup; MultiLanguage uses the interstitial one after a first choice.
 */
package com.tallezo.smsstory_android.Interfaces;

public interface LanguageCommand {
    void showMultiLanguage(boolean open);
    void showInterstitialAfterFirsLanguageChose(boolean showed);
}
