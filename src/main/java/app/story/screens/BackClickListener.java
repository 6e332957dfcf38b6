/*
 * Click listener that calls finish() on the activity it was given, so any view wired to it closes
 * that screen.
 */
package app.story.screens;

import android.app.Activity;
import android.view.View;

/**
 * Closes its activity.
 */
public class BackClickListener implements View.OnClickListener {
    private final Activity activity;

    public BackClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
