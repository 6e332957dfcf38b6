/*
 * Covers the smaller screens: the language picker shown over a bare FragmentActivity, the incoming
 * call screen playing audio from the test server, and the web page screen. The picker reports to a
 * LanguageCommand stub that notes each interstitial request, so the tests can count how often the
 * host would be asked to show one.
 */
package com.tallezo.smsstory_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.tallezo.smsstory_android.Interfaces.LanguageCommand;
import com.tallezo.smsstory_android.Popup.MultiLanguage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

public class OtherScreensTest extends StoryTestBase {

    /** The language picker as a host shows it; each interstitial request is noted in asked. */
    private static ListView showLanguages(FragmentActivity host, List<Boolean> asked) throws InterruptedException {
        // The command is set before show, so callbacks made while the dialog is up reach it; only
        // the interstitial callback records anything.
        MultiLanguage languages = new MultiLanguage();
        languages.GetCommand(new LanguageCommand() {
            @Override
            public void showMultiLanguage(boolean open) {
            }

            @Override
            public void showInterstitialAfterFirsLanguageChose(boolean showed) {
                asked.add(showed);
            }
        });
        languages.show(host.getSupportFragmentManager(), "languages");
        // Waits until the list has bound all eight language rows, so getChildAt can reach any of
        // them.
        waitFor(() -> languages.getView() != null && ((ListView) languages.getView().findViewById(R.id.listView)).getChildCount() == 8);
        return languages.getView().findViewById(R.id.listView);
    }

    private static void choose(ListView list, int position) {
        // Passing the row view, its position and the position again as the id fires the list's
        // item listener the way a real tap would.
        list.performItemClick(list.getChildAt(position), position, position);
    }

    private static int colourOf(ListView list, int position) {
        return ((TextView) list.getChildAt(position).findViewById(R.id.countryName)).getCurrentTextColor();
    }

    @Test
    public void languagePickerHighlightsSavesAndAsksForTheInterstitialOnTheFirstChoiceOnly() throws Exception {
        // The stored code _fr is row 3, French, which is yellow while the other rows are white.
        // Choosing row 4 saves _de and asks for the interstitial once. After reopening, row 4 is
        // yellow, and choosing row 0 saves an empty code without asking again, so the request
        // follows only the first choice.
        context().getSharedPreferences("Tutorials", 0).edit().putString("choosen_language", "_fr").commit();
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        List<Boolean> asked = new ArrayList<>();
        ListView list = showLanguages(host, asked);
        assertEquals("French", ((TextView) list.getChildAt(3).findViewById(R.id.countryName)).getText().toString());
        assertEquals(Color.YELLOW, colourOf(list, 3));
        assertEquals(Color.WHITE, colourOf(list, 0));

        choose(list, 4);
        assertEquals("_de", context().getSharedPreferences("Tutorials", 0).getString("choosen_language", null));
        assertEquals(1, asked.size());

        list = showLanguages(host, asked);
        assertEquals(Color.YELLOW, colourOf(list, 4));
        choose(list, 0);
        assertEquals("", context().getSharedPreferences("Tutorials", 0).getString("choosen_language", null));
        assertEquals(1, asked.size());
    }

    @Test
    public void leavingTheLanguagePickerByBackFirstAsksForTheInterstitial() throws Exception {
        // Closing with back, without choosing a language, also asks for the interstitial once.
        List<Boolean> asked = new ArrayList<>();
        ListView list = showLanguages(Robolectric.setupActivity(FragmentActivity.class), asked);
        ((View) list.getParent()).findViewById(R.id.imageButtonBack).performClick();
        assertEquals(1, asked.size());
    }

    private static GamePlayCall call(String audio) throws InterruptedException {
        // The call screen reads mp3Name, callersName and mp3Bgr from the mp3Bundle extra. Joining
        // reachabilityThread waits for the check on the audio URL, and a short idle follows before
        // the buttons are inspected.
        Bundle mp3 = new Bundle();
        mp3.putString("mp3Name", server.url(audio));
        mp3.putString("callersName", "Ana");
        mp3.putString("mp3Bgr", "ana");
        GamePlayCall call = Robolectric.buildActivity(GamePlayCall.class,
                new Intent(context(), GamePlayCall.class).putExtra("mp3Bundle", mp3)).setup().get();
        call.reachabilityThread.join();
        idle(20);
        return call;
    }

    @Test
    public void incomingCallShowsTheAnswerButtonForReachableAudioAndAnsweringPlaysIt() throws Exception {
        write("call.mp3", "audio");
        GamePlayCall call = call("call.mp3");
        assertEquals("Ana", call.nameView.getText().toString());
        assertEquals(View.VISIBLE, call.answerButton.getVisibility());

        // Registers a 1000 ms clip for that exact data source, so the shadow player can prepare
        // and start it. Answering then plays the clip and hides the button, and the cancel button
        // finishes the screen.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.url("call.mp3")), new ShadowMediaPlayer.MediaInfo(1000, 0));
        call.answerButton.performClick();
        assertTrue(call.mediaPlayer.isPlaying());
        assertEquals(View.GONE, call.answerButton.getVisibility());
        call.cancelButton.performClick();
        assertTrue(call.isFinishing());
    }

    @Test
    public void incomingCallKeepsTheAnswerButtonHiddenWhenTheAudioIsMissing() throws Exception {
        // When the audio file isn't there, both the answer button and its space stay hidden.
        GamePlayCall call = call("missing.mp3");
        assertEquals(View.GONE, call.answerButton.getVisibility());
        assertEquals(View.GONE, call.space.getVisibility());
    }

    @Test
    public void webPageShowsItsTitleLoadsItsUrlKeepsLinksInsideAndClosesOnBack() {
        // The screen reads urlToVisit and titleToShow from the "passing url" bundle. The client
        // returns true from shouldOverrideUrlLoading and the new URL becomes the last loaded one,
        // which shows that links load inside the same WebView.
        Bundle page = new Bundle();
        page.putString("urlToVisit", server.url("page.html"));
        page.putString("titleToShow", "Help");
        WebViewHandlerActivity web = Robolectric.buildActivity(WebViewHandlerActivity.class,
                new Intent(context(), WebViewHandlerActivity.class).putExtra("passing url", page)).setup().get();
        assertEquals("Help", web.titleView.getText().toString());
        assertEquals(server.url("page.html"), shadowOf(web.webView).getLastLoadedUrl());

        assertTrue(shadowOf(web.webView).getWebViewClient().shouldOverrideUrlLoading(web.webView, server.url("next.html")));
        assertEquals(server.url("next.html"), shadowOf(web.webView).getLastLoadedUrl());
        web.backButton.performClick();
        assertTrue(web.isFinishing());
    }
}
