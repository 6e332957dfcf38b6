/*
 * Holds a string array of question entries and an int array of goTo values, stored unchecked.
 */
package com.tallezo.smsstory_android.Models;

public class QuestionModel {

    public String[] question;
    public int[] goTo;

    public QuestionModel(String[] question, int[] goTo){
        this.question = question;
        this.goTo = goTo;
    }
}
