/*
 * Starts the app against the local story server and runs the main looper for about eight seconds,
 * always watching the newest screen. Each activity that the current screen starts is built from
 * its intent and becomes the screen for later rounds. While it runs it keeps the last client id
 * that the popup overlay showed, because the popup may be gone by the end. Afterwards it collects
 * the texts of the visible view tree and draws the decor view into a bitmap.
 */
package com.tallezo.smsstory_android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tallezo.smsstory_android.Popup.PopupOverlay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import storyserver.StoryServer;

/**
 * The start, not a test (the default run leaves it out): plays the host's part. It serves
 * stubs/site on 127.0.0.1:8765 with the story server's stand-in, points GlobalConstants at it,
 * launches MainActivity as Android does (and the screen it hands over to), runs the main looper
 * until the screen settles, prints what the screen shows and writes target/screen.png.
 * mvn -q test -Dtest=StartApp [-Dtutorial=false]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        StoryServer server = new StoryServer(new File("stubs/site"), 8765);
        StoryTestBase.pointAt(server);
        // Any value other than the exact string "false" leaves the tutorial on, and so does a
        // missing property.
        GlobalConstants.shouldPlayTutorial = !"false".equals(System.getProperty("tutorial"));
        // as in the tests, frames come only as the clock runs
        ShadowChoreographer.setPaused(true);

        Activity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        String popupLine = null;
        // Each round idles 20 ms, so 400 rounds give about 8 s (400 × 20 ms) of clock, slept in
        // real time too.
        for (int i = 0; i < 400; i++) {
            StoryTestBase.idle(20);
            // The shadow removes the intent it returns, so each started screen is built once. The
            // older screen is left as it is, not finished.
            Intent next = shadowOf(screen).getNextStartedActivity();
            if (next != null) {
                // The new screen receives the intent itself, so it sees the extras its caller put
                // in.
                screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get();
            }
            String line = popupLine(screen);
            // A null reading keeps the earlier value, so a popup that closes later does not erase
            // the id already seen.
            popupLine = line != null ? line : popupLine;
        }

        System.out.println("popup: " + popupLine);
        for (String text : shownTexts(screen.getWindow().getDecorView(), new ArrayList<>())) {
            System.out.println(screen.getClass().getSimpleName() + ": " + text);
        }
        View root = screen.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, so the image matches what setup()
        // measured.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream png = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println("screenshot: target/screen.png");
        server.stop();
    }

    /**
     * Only the first PopupOverlay that has a view counts. It yields null if that overlay's id
     * field is hidden or there is no such overlay. The cast assumes every screen reached is a
     * FragmentActivity.
     */
    private static String popupLine(Activity screen) {
        for (Fragment fragment : ((FragmentActivity) screen).getSupportFragmentManager().getFragments()) {
            if (fragment instanceof PopupOverlay && fragment.getView() != null) {
                TextView clientId = fragment.getView().findViewById(R.id.textViewClientId);
                return clientId.getVisibility() == View.VISIBLE ? clientId.getText().toString() : null;
            }
        }
        return null;
    }

    /**
     * Walks the tree depth first and appends to the given list, which it also returns. A hidden
     * view cuts off its whole subtree, and empty texts are skipped.
     */
    private static List<String> shownTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                shownTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
        return texts;
    }
}
