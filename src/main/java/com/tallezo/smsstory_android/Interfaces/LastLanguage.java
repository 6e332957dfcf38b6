/*
 * Callback reporting a language string together with its list position.
 */
package com.tallezo.smsstory_android.Interfaces;

public interface LastLanguage {
    void lastLanguage(String language, int pos);
}
