/*
 * Plain holder for a finished chat entry: speaker name, optional color and position strings, the
 * message text and an optional question.
 */
package com.tallezo.smsstory_android.Models;

import android.support.annotation.Nullable;

public class FinalChatModel {
    public String name;
    public String color;
    public String message;
    public String position;

    public QuestionModel questionModel;

    /**
     * Only color and position are marked nullable; all five arguments are stored as given, without
     * checks.
     */
    public FinalChatModel(String name, @Nullable String color,String message, @Nullable String position, QuestionModel questionModel){

        this.name = name;
        this.color = color;
        this.message = message;
        this.position = position;
        this.questionModel = questionModel;
    }
}
