/*
 * Mutable holder for one chat message and a boolean that tells which of two sides sent it, with
 * plain getters and setters for both.
 */
package com.tallezo.smsstory_android.Models;

public class ChatModel {

    public String message;
    public boolean doITalkOrItIsFriend;

    public ChatModel(String message,boolean doITalkOrItIsFriend){
        this.message = message;
        this.doITalkOrItIsFriend = doITalkOrItIsFriend;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean getDoITalkOrItIsFriend() {
        return doITalkOrItIsFriend;
    }

    public void setDoITalkOrItIsFriend(boolean doITalkOrItIsFriend) {
        this.doITalkOrItIsFriend = doITalkOrItIsFriend;
    }
}
