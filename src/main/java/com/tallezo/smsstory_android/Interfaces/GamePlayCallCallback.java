/*
 * Callback taking a flag plus book and section IDs for a call activity.
 */
package com.tallezo.smsstory_android.Interfaces;

public interface GamePlayCallCallback {
    void startGameCallActivity(boolean whatToDo, String bookID, String SectionID);
}
