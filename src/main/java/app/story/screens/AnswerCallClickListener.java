package app.story.screens;

import android.view.View;

import com.tallezo.smsstory_android.GamePlayCall;

import java.io.IOException;

/**
 * Answers the call: plays the call's audio through the screen's player and hides the answer
 * button and its space.
 */
public class AnswerCallClickListener implements View.OnClickListener {
    private final GamePlayCall call;

    public AnswerCallClickListener(GamePlayCall call) {
        this.call = call;
    }

    @Override
    public void onClick(View v) {
        // The three player calls must run in this order: a player can only be prepared after it
        // has a source, and only started once prepared.
        try {
            call.mediaPlayer.setDataSource(call.mp3Name);
            call.mediaPlayer.prepare();
            call.mediaPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Hidden even when the audio fails, so the button can't be tapped a second time on a
        // player that already has its source.
        call.answerButton.setVisibility(View.GONE);
        call.space.setVisibility(View.GONE);
    }
}
