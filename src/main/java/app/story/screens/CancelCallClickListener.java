package app.story.screens;

import android.view.View;

import com.tallezo.smsstory_android.GamePlayCall;

/**
 * Ends the call by closing the call screen.
 */
public class CancelCallClickListener implements View.OnClickListener {
    private final GamePlayCall call;

    public CancelCallClickListener(GamePlayCall call) {
        this.call = call;
    }

    @Override
    public void onClick(View v) {
        call.finish();
    }
}
