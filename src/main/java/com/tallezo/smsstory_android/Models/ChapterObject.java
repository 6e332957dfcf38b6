/*
 * Pairs an optional question with an optional spoken line, and reports which kind of chat entry
 * the step is and the spoken text it carries.
 */
package com.tallezo.smsstory_android.Models;

public class ChapterObject {

    public QuestionModel questionModel;
    public WhoTalks whoTalks;

    public ChapterObject(QuestionModel questionModel, WhoTalks whoTalks){

        this.questionModel = questionModel;
        this.whoTalks =whoTalks;
    }

    public ChatOptions getChatPosition(){

        // A question takes precedence even when whoTalks is also set; otherwise whoTalks must be
        // non-null, and only the speaker "A" maps to me.
        if(questionModel != null)
            return ChatOptions.question;
        else if(whoTalks.whoIsTalking.equals("A"))
            return ChatOptions.me;
        else
            return ChatOptions.other;
    }
    public String getMessage(){

        if(whoTalks != null)
            return whoTalks.textWhatisTalking;
        else
            return null;
    }
}
