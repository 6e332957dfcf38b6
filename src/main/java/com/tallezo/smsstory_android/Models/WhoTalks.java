/*
 * Holds a speaker code and its text; ChapterObject treats the speaker "A" as the user's own side.
 */
package com.tallezo.smsstory_android.Models;

public class WhoTalks {
    public String whoIsTalking;
    public String textWhatisTalking;

    public WhoTalks(String whoIsTalking, String textWhatisTalking){
        this.whoIsTalking = whoIsTalking;
        this.textWhatisTalking = textWhatisTalking;
    }
}
