/*
 * Exercises the home activity. It covers client registration and token checks shown in a popup,
 * the featured and normal story lists with their progress bars, the first-launch tutorial handed
 * to GamePlay, and recovery when the feed or tutorial can't be read. Most tests write the home
 * feed and clear shouldPlayTutorial first, so the home screen appears directly. The assertions
 * then wait on views that background work fills.
 */
package com.tallezo.smsstory_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tallezo.smsstory_android.Models.FinalChatModel;
import com.tallezo.smsstory_android.Models.StoryModel;
import com.tallezo.smsstory_android.Register_And_Connections.GetDataFromServerJSon;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class MainActivityTest extends StoryTestBase {

    /**
     * Builds a fresh activity through create, start and resume on each call. Callers then wait for
     * its background work.
     */
    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static SharedPreferences prefs(String name) {
        return context().getSharedPreferences(name, 0);
    }

    /**
     * The client id view is inside the popup fragment, so it can be looked up only once the popup
     * is visible.
     */
    private static TextView clientIdOf(MainActivity main) throws InterruptedException {
        waitFor(() -> main.popupOverlay.isVisible());
        return main.popupOverlay.getView().findViewById(R.id.textViewClientId);
    }

    /**
     * With no stored key, the app registers and saves clientKey and clientToken in MyPrefs. It
     * shows user:avgf- followed by the key, closes the popup and reaches the lastState "noFirst".
     * The saved token must be one the server accepts, which checkInternetConnection reports as
     * 200.
     */
    @Test
    public void firstStartRegistersShowsTheKeyClosesThePopupAndAsksForTheAd() throws Exception {
        writeHomeFeed();
        GlobalConstants.shouldPlayTutorial = false;
        MainActivity main = start();
        TextView clientId = clientIdOf(main);

        waitFor(() -> !main.popupOverlay.isVisible() && "noFirst".equals(MainActivity.lastState));
        String key = prefs("MyPrefs").getString("clientKey", null);
        assertEquals("user:avgf-" + key, clientId.getText().toString());
        assertEquals(200, GetDataFromServerJSon.checkInternetConnection(GlobalConstants.urlMe,
                prefs("MyPrefs").getString("clientToken", null)));
    }

    /**
     * A key and token registered up front and stored in MyPrefs are checked and kept. The key is
     * unchanged afterwards, which shows no second registration happened.
     */
    @Test
    public void storedKeyWithAKnownTokenClosesThePopupWithoutRegistering() throws Exception {
        writeHomeFeed();
        GlobalConstants.shouldPlayTutorial = false;
        ArrayList<String> keyAndToken = GetDataFromServerJSon.executePost(GlobalConstants.urlForRegister);
        prefs("MyPrefs").edit().putString("clientKey", keyAndToken.get(0)).putString("clientToken", keyAndToken.get(1)).commit();
        MainActivity main = start();
        TextView clientId = clientIdOf(main);

        waitFor(() -> !main.popupOverlay.isVisible());
        assertEquals("user:avgf-" + keyAndToken.get(0), clientId.getText().toString());
        assertEquals(keyAndToken.get(0), prefs("MyPrefs").getString("clientKey", null));
        assertFalse(main.popupOverlay.set.isStarted()); // stop() in onResume stopped the logo's flip
    }

    @Test
    public void aRegistrationSlowerThanTheCheckIsWaitedForAndNotRepeated() throws Exception {
        writeHomeFeed();
        GlobalConstants.shouldPlayTutorial = false;
        // registerMillis makes the registration answer arrive one second late, so the token check
        // can run before any token is saved. The check must wait for it rather than report the
        // user deleted, and the saved key must still be the only one.
        server.registerMillis = 1000;
        MainActivity main = start();
        TextView clientId = clientIdOf(main);

        // A one-element array lets the lambda record what it saw. The |= keeps the flag true once
        // any poll has seen the deleted text, however briefly it was on screen.
        boolean[] saidDeleted = {false};
        waitFor(() -> {
            saidDeleted[0] |= clientId.getText().toString().startsWith("user deleted");
            return !main.popupOverlay.isVisible();
        });
        assertFalse(saidDeleted[0]);
        assertEquals("user:avgf-" + prefs("MyPrefs").getString("clientKey", null), clientId.getText().toString());
    }

    @Test
    public void unknownTokenSaysTheUserIsDeletedAndRegistersAnew() throws Exception {
        writeHomeFeed();
        GlobalConstants.shouldPlayTutorial = false;
        // A stored token the server doesn't know first brings the "user deleted" message. A new
        // registration then replaces the old key, and the popup shows the new one.
        prefs("MyPrefs").edit().putString("clientKey", "old").putString("clientToken", "unknown").commit();
        MainActivity main = start();
        TextView clientId = clientIdOf(main);

        waitFor(() -> clientId.getText().toString().equals("user deleted from db, registering again"));
        waitFor(() -> !main.popupOverlay.isVisible());
        String key = prefs("MyPrefs").getString("clientKey", null);
        assertNotEquals("old", key);
        assertEquals("user:avgf-" + key, clientId.getText().toString());
    }

    @Test
    public void homeScreenShowsFeaturedAndNormalStoriesAndOpensTheirCovers() throws Exception {
        // The feed yields two featured pages, with A first, and two normal items, with D second.
        // Tapping a page and then an item starts the cover screen twice, and each intent carries
        // its StoryModel under StoryPass and StoryToPass.
        writeHomeFeed();
        GlobalConstants.shouldPlayTutorial = false;
        MainActivity main = start();
        RecyclerView normal = main.findViewById(R.id.recycleViewNormal);
        ViewPager featured = main.findViewById(R.id.viewPagerFeatured);
        waitFor(() -> normal.getChildCount() == 2 && featured.getChildCount() == 2);

        View page = featured.getChildAt(0);
        assertEquals("A", ((TextView) page.findViewById(R.id.textViewTitle)).getText().toString());
        assertEquals("by A", ((TextView) page.findViewById(R.id.textViewBy)).getText().toString());
        View item = normal.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("D", ((TextView) item.findViewById(R.id.textViewNormalText)).getText().toString());
        assertEquals("by D", ((TextView) item.findViewById(R.id.textViewNormalBy)).getText().toString());

        page.findViewById(R.id.imageViewFeaturedPicture).performClick();
        item.findViewById(R.id.imageViewNormalPicture).performClick();
        for (String title : new String[]{"D", "A"}) { // the latest first
            Intent cover = shadowOf(main).getNextStartedActivity();
            assertEquals(Story_chapter_description.class.getName(), cover.getComponent().getClassName());
            assertEquals(title, ((StoryModel) cover.getBundleExtra("StoryPass").getParcelable("StoryToPass")).title);
        }
    }

    @Test
    public void progressBarsShowSavedLinesOverTheStoryLinesAndStayEmptyForZeroLines() throws Exception {
        // Saved progress is the JSON list stored under the story's title in a preferences file of
        // the same name. The bar shows saved lines as a percentage of the story's lines: A's 3
        // lines give 30, so A has ten, and 5 lines give 50 for the first normal item. D also has 5
        // saved lines, yet its bar stays 0 because its story has zero lines, and the unsaved
        // featured page shows 0 as well.
        writeHomeFeed();
        GlobalConstants.shouldPlayTutorial = false;
        for (String title : new String[]{"A", "C", "D"}) {
            String lines = new Gson().toJson(Collections.nCopies(title.equals("A") ? 3 : 5,
                    new FinalChatModel("Ana", "", "Hi", "l", null)));
            prefs(title).edit().putString(title, lines).commit();
        }
        MainActivity main = start();
        RecyclerView normal = main.findViewById(R.id.recycleViewNormal);
        ViewPager featured = main.findViewById(R.id.viewPagerFeatured);
        waitFor(() -> normal.getChildCount() == 2 && featured.getChildCount() == 2);

        assertEquals(30, ((ProgressBar) featured.getChildAt(0).findViewById(R.id.progressBar)).getProgress());
        assertEquals(0, ((ProgressBar) featured.getChildAt(1).findViewById(R.id.progressBar)).getProgress());
        assertEquals(50, progressOf(normal, 0));
        assertEquals(0, progressOf(normal, 1));
    }

    /**
     * Normal items call their bar progressBar1, while featured pages use progressBar.
     */
    private static int progressOf(RecyclerView normal, int position) {
        return ((ProgressBar) normal.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.progressBar1)).getProgress();
    }

    @Test
    public void firstLaunchPlaysTheTutorialAndItsChapterEndOpensTheHomeScreen() throws Exception {
        // This test leaves shouldPlayTutorial untouched. The first launch reads tutorial.json,
        // finishes itself and starts GamePlay with the tutorial's StoryModel, whose id is the
        // tutorial URL. Two taps reach the "$" line, whose message labels the confirm button.
        // Confirming stores 1 under Tutorials and returns to the home screen.
        write("tutorial.json", "{\"version\": \"1\", \"title\": \"Tutorial\", \"image\": \"" + server.url("cover.png")
                + "\", \"description\": \"How to read\", \"by\": \"The app\", \"chapters\": [{\"chats\": ["
                + "{\"name\": \"Guide\", \"message\": \"Tap to read\", \"position\": \"l\"},"
                + "{\"name\": \"$\", \"message\": \"START\"}]}]}");
        MainActivity main = start();
        waitFor(main::isFinishing);
        Intent tutorial = shadowOf(main).getNextStartedActivity();
        StoryModel model = tutorial.getBundleExtra("StoryPass2").getParcelable("StoryToPass2");
        assertEquals(GlobalConstants.urlForTutorial, model.id);

        GamePlay play = Robolectric.buildActivity(GamePlay.class, tutorial).setup().get();
        waitFor(() -> play.finalChatModeljson.size() == 2);
        play.mainButtonTap.performClick();
        play.mainButtonTap.performClick();
        assertEquals("START", play.buttonConfirmChapter.getText().toString());
        play.buttonConfirmChapter.performClick();

        assertEquals(1, prefs("Tutorials").getInt("Tutorials", 0));
        assertEquals(MainActivity.class.getName(), shadowOf(play).getNextStartedActivity().getComponent().getClassName());
        assertTrue(play.isFinishing());
    }

    @Test
    public void executeGetAnswersNullWhenNothingAnswers() {
        // Nothing listens on port 1 of the loopback address, so the connection fails, and
        // executeGET catches the IOException and returns null.
        assertNull(GetDataFromServerJSon.executeGET("http://127.0.0.1:1/main.json"));
    }

    @Test
    public void firstLaunchWithoutAReadableTutorialShowsTheHomeScreen() throws Exception {
        // Runs two rounds, first with no tutorial file and then with one that lacks most fields.
        // Each time the app must fall back to the home screen, which stays visible without the
        // activity finishing.
        writeHomeFeed();
        for (String tutorial : new String[]{null, "{\"title\": \"Tutorial\"}"}) { // none, then one without fields
            if (tutorial != null) {
                write("tutorial.json", tutorial);
            }
            MainActivity main = start();
            RecyclerView normal = main.findViewById(R.id.recycleViewNormal);
            waitFor(() -> normal.getChildCount() == 2);

            assertEquals(View.VISIBLE, main.findViewById(R.id.mainLinear).getVisibility());
            assertFalse(main.isFinishing());
        }
    }

    @Test
    public void anUnreachableFeedIsAskedForAgainWithoutDeepeningTheStack() throws Exception {
        GlobalConstants.shouldPlayTutorial = false;
        // With no feed written, the request fails and is retried. After 300 ms no thread's stack
        // may hold getDataFromServerJSon more than once, so the retry doesn't call it from inside
        // itself. Writing the feed then lets a later retry fill the list.
        MainActivity main = start();
        idle(300);
        long depth = Thread.getAllStackTraces().values().stream().mapToLong(stack -> Arrays.stream(stack)
                .filter(frame -> frame.getMethodName().equals("getDataFromServerJSon")).count()).max().getAsLong();
        assertEquals(1, depth);

        writeHomeFeed();
        RecyclerView normal = main.findViewById(R.id.recycleViewNormal);
        waitFor(() -> normal.getChildCount() == 2);
    }

    @Test
    @Config(qualifiers = "w333dp-h555dp") // a size at which no other test has the settings' background
    public void settingsClosedBeforeTheirBackgroundArrivesStayClosed() throws Exception {
        writeHomeFeed();
        GlobalConstants.shouldPlayTutorial = false;
        MainActivity main = start();
        // The settings are opened and dismissed at once, with pending transactions run after each
        // step, while the background image is still loading. When it arrives a second later, the
        // dialog must not be added back.
        main.imageViewSettings.performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        main.settingsOverlay.dismiss();
        main.getSupportFragmentManager().executePendingTransactions();

        idle(1000); // the background arrives
        assertFalse(main.settingsOverlay.isAdded());
    }
}
