/*
 * Declares callbacks taking selected text with two ints, a picture URL and a boolean flag.
 */
package com.tallezo.smsstory_android.Interfaces;

public interface SimpleComand {
    void setSelectedText(String text, int sizeOfStory, int from);
    void setBigPicture(String picture_url);

    void showHideMainButton(boolean click);
}
