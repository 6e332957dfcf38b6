/*
 * Commands to start a video reward and report whether it was fully watched.
 */
package com.tallezo.smsstory_android.Interfaces;

public interface VideoRewardCommand {
    void videoRewardOnMain();
    void VideoRewardCompleted(boolean watchedFullVideo);
}
