package app.story.screens;

import com.tallezo.smsstory_android.GamePlayCall;

/**
 * Ends the call by closing the call screen.
 */
public class CancelCallClickListener extends BackClickListener {

    public CancelCallClickListener(GamePlayCall call) {
        // A call screen is itself an activity, so finishing it ends the call.
        super(call);
    }
}
