/*
 * Four kinds of chat entry; ChapterObject returns only the first three, never end.
 */
package com.tallezo.smsstory_android.Models;

public enum ChatOptions {

    me,
    other,
    question,
    end
}
