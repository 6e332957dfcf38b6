/*
 * Drives the chat reading screen in a JVM test: each test prepares the story content, builds
 * GamePlay from a story intent, and waits until the loaded lines fill finalChatModeljson. It then
 * taps the main button and checks the bound view holders, the revealed lines in sentMessages, the
 * chapter overlay and the saved progress. The helpers wrap repeated steps, and they always wait
 * for asynchronous work before returning. Tests that reopen a story depend on what the first
 * activity saved while it played.
 */
package com.tallezo.smsstory_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.tallezo.smsstory_android.Adapters.ListViewRecycleAdapterForChat;
import com.tallezo.smsstory_android.Models.FinalChatModel;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class GamePlayTest extends StoryTestBase {

    /**
     * shouldPlayTutorial is a static field, so it is reset before every test; otherwise the screen
     * would open in tutorial mode rather than as a returning reader.
     */
    @Before
    public void returningReader() {
        GlobalConstants.shouldPlayTutorial = false;
    }

    /**
     * Ten is the line count of the Night story that most tests play. Tests that write their own
     * story pass its exact count instead.
     */
    private static ActivityController<GamePlay> open(String title) throws InterruptedException {
        return open(title, 10);
    }

    /**
     * setup() runs create, start and resume, but the story arrives asynchronously. The controller
     * is returned only once finalChatModeljson holds exactly the expected number of lines, so
     * callers must pass the story's true count.
     */
    private static ActivityController<GamePlay> open(String title, int lines) throws InterruptedException {
        ActivityController<GamePlay> controller = build(title).setup();
        waitFor(() -> controller.get().finalChatModeljson.size() == lines);
        return controller;
    }

    /** The chat screen as the app's cover screen starts it, not yet created. */
    private static ActivityController<GamePlay> build(String title) {
        return Robolectric.buildActivity(GamePlay.class, storyIntent(GamePlay.class, "StoryPass2", "StoryToPass2", story(title)));
    }

    /**
     * Wraps the given chat objects in one chapter and writes them as story.json. Each argument
     * must already be a JSON object string, because they are joined with commas.
     */
    private static void writeStory(String... chats) throws IOException {
        write("story.json", "{\"chapters\": [{\"chats\": [" + String.join(",", chats) + "]}]}");
    }

    private static void tap(GamePlay play, int times) {
        for (int i = 0; i < times; i++) {
            play.mainButtonTap.performClick();
        }
    }

    /**
     * The RecyclerView binds holders only after layout, so this waits until a holder exists at
     * that adapter position and then casts it.
     */
    private static ListViewRecycleAdapterForChat.ViewHolder line(GamePlay play, int position) throws InterruptedException {
        waitFor(() -> play.listViewChatHolder.findViewHolderForAdapterPosition(position) != null);
        return (ListViewRecycleAdapterForChat.ViewHolder) play.listViewChatHolder.findViewHolderForAdapterPosition(position);
    }

    /**
     * Collects the message text of every revealed line, in order. A question that is still waiting
     * adds its own message, which is empty in Night (see longPressAutoPlaysUntilAQuestion).
     */
    private static List<String> shown(GamePlay play) {
        List<String> messages = new ArrayList<>();
        for (FinalChatModel line : play.sentMessages) {
            messages.add(line.message);
        }
        return messages;
    }

    /**
     * Position 2 is the question line in Night. The first click only selects the option, which
     * turns its text black, and the second click confirms it; the assertion between the clicks
     * pins down that two-step behaviour.
     */
    private static void answer(GamePlay play, boolean left) throws InterruptedException {
        TextView answer = left ? line(play, 2).leftAnswer : line(play, 2).rightAnswer;
        answer.performClick();
        assertEquals(Color.BLACK, answer.getCurrentTextColor());
        answer.performClick();
    }

    /**
     * Reads the bubble background as a GradientDrawable and returns its solid colour, so it can be
     * compared with Color.parseColor of the expected hex value.
     */
    private static int bubbleColour(TextView bubble) {
        return ((GradientDrawable) bubble.getBackground()).getColor().getDefaultColor();
    }

    /**
     * Walks the whole Night story: two lines whose names, texts and bubble colours are checked,
     * the question, the reply, an image, the chapter break, the last line and the end marker.
     */
    @Test
    public void playsTheStoryLineByLineThroughQuestionAndChaptersBackToTheHomeScreen() throws Exception {
        GamePlay play = open("Night").get();
        tap(play, 2);
        ListViewRecycleAdapterForChat.ViewHolder left = line(play, 0), right = line(play, 1);
        assertEquals(View.VISIBLE, left.rlReceived.getVisibility());
        assertEquals("Ana", left.text_message_reicivedName.getText().toString());
        assertEquals("Hi there", left.textViewReceived.getText().toString());
        assertEquals(View.VISIBLE, right.rlSent.getVisibility());
        assertEquals("Me", right.text_message_sendName.getText().toString());
        assertEquals("Hello", right.textViewSent.getText().toString());
        assertEquals(Color.parseColor("#3366ff"), bubbleColour(left.textViewReceived));
        assertEquals(Color.parseColor("#228833"), bubbleColour(right.textViewSent));

        tap(play, 1);
        assertEquals("Yes", line(play, 2).leftAnswer.getText().toString());
        assertEquals("No", line(play, 2).rightAnswer.getText().toString());
        // While a question waits for an answer the main button is hidden, so taps can't go past
        // it; it comes back once the answer is confirmed.
        assertEquals(View.GONE, play.mainButtonTap.getVisibility());
        answer(play, true);
        assertEquals(View.VISIBLE, play.mainButtonTap.getVisibility());

        tap(play, 2);
        // After Yes!, two taps reveal the image and the chapter marker. The marker opens the
        // overlay with its own text on the confirm button and the chapter count, and confirming
        // hides the overlay.
        assertEquals(View.VISIBLE, play.overlayHolder.getVisibility());
        assertEquals("NEXT CHAPTER", play.buttonConfirmChapter.getText().toString());
        assertEquals("Chapter 2 of 2", play.textViewChapterNumber.getText().toString());
        play.buttonConfirmChapter.performClick();
        assertEquals(View.GONE, play.overlayHolder.getVisibility());

        tap(play, 2);
        assertEquals("FINISHED", play.mainButtonTap.getText().toString());
        assertEquals("THE END", play.buttonConfirmChapter.getText().toString());
        // The question's empty entry is gone once it is answered. The image line is stored as
        // ![url], and both chapter markers are kept as lines carrying their button text, giving
        // seven entries.
        assertEquals(Arrays.asList("Hi there", "Hello", "Yes!", "![" + server.url("cover.png") + "]", "NEXT CHAPTER",
                "Bye", "THE END"), shown(play));
        assertEquals(View.VISIBLE, line(play, 5).textViewMiddle.getVisibility());
        play.buttonConfirmChapter.performClick();
        // Confirming the last chapter starts the home screen with FLAG_ACTIVITY_CLEAR_TOP set, so
        // the screens above it in the back stack are dropped.
        Intent home = shadowOf(play).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    /**
     * Checks that lines aren't handed over one at a time. The loop sleeps without running the main
     * looper, so a finished download can only have queued its result and the list is still empty;
     * the next wait then sees all ten lines together.
     */
    @Test
    public void theDownloadHandsTheWholeStoryToTheMainThreadAtOnce() throws Exception {
        GamePlay play = build("Night").create().get();
        while (appThreadsRunning()) {
            Thread.sleep(20); // the download ends while the main thread runs nothing
        }
        assertTrue(play.finalChatModeljson.isEmpty());
        waitFor(() -> play.finalChatModeljson.size() == 10);
    }

    @Test
    public void aHiddenLastLineEndsTheStory() throws Exception {
        // The second line, named "@", is never shown. Three taps on this two-line story reveal
        // only Hi, and the extra taps don't throw.
        writeStory("{\"name\": \"Ana\", \"message\": \"Hi\", \"position\": \"l\"}", "{\"name\": \"@\", \"message\": \"never shown\"}");
        GamePlay play = open("Night", 2).get();
        tap(play, 3);
        assertEquals(Arrays.asList("Hi"), shown(play));
    }

    @Test
    public void aStoryTheServerCannotGiveLeavesAnEmptyChatEvenInAutoPlay() throws Exception {
        // Deleting story.json makes the load fail. The default handler collects exceptions from
        // any thread, so a crash on a background thread fails the test instead of going unnoticed.
        // The handler in place before the test is restored in finally.
        new File(folder, "story.json").delete();
        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            GamePlay play = build("Night").setup().get();
            // A long press starts auto play, which must also cope with a story that never arrived.
            play.mainButtonTap.performLongClick();
            idle(200);
            letTheAppsThreadsEnd();
            assertEquals(Collections.emptyList(), crashes);
            assertTrue(play.sentMessages.isEmpty());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    @Test
    public void rightAnswerFollowsItsOwnLineAndSkipsTheOther() throws Exception {
        // Choosing No shows No!, and the next tap goes straight to the image, so Yes! is skipped.
        GamePlay play = open("Night").get();
        tap(play, 3);
        answer(play, false);
        tap(play, 1);
        assertEquals(Arrays.asList("Hi there", "Hello", "No!", "![" + server.url("cover.png") + "]"), shown(play));
    }

    @Test
    public void tappingAnImageShowsTheBigPictureUntilTappedAgain() throws Exception {
        // Tapping the received image opens the full-screen view. The picture is awaited until its
        // bitmap is as wide as the display, because it loads asynchronously; tapping it again
        // hides the view.
        GamePlay play = open("Night").get();
        tap(play, 3);
        answer(play, true);
        tap(play, 1);
        line(play, 3).itemView.findViewById(R.id.imageViewReicive).performClick();

        assertEquals(View.VISIBLE, play.relativeLayoutForBigImage.getVisibility());
        int width = play.getWindowManager().getDefaultDisplay().getWidth();
        waitFor(() -> play.bigImage.getDrawable() != null
                && ((BitmapDrawable) play.bigImage.getDrawable()).getBitmap().getWidth() == width);
        play.bigImage.performClick();
        assertEquals(View.GONE, play.relativeLayoutForBigImage.getVisibility());
    }

    @Test
    public void longPressAutoPlaysUntilAQuestion() throws Exception {
        GamePlay play = open("Night").get();
        // A long press changes the label to AUTO TAP X2. A hundred idles of 100 ms move the main
        // looper clock on by ten seconds, which is enough for auto play to reach the question,
        // stop there and set the label back to TAP.
        play.mainButtonTap.performLongClick();
        assertEquals("AUTO TAP X2", play.mainButtonTap.getText().toString());
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }

        assertEquals("TAP", play.mainButtonTap.getText().toString());
        assertEquals(Arrays.asList("Hi there", "Hello", ""), shown(play));
    }

    @Test
    public void leavingAtAQuestionAndComingBackAsksItAgain() throws Exception {
        // Three taps reach the question, and the activity is destroyed before it is answered. On
        // reopening only the two earlier lines are restored, and one tap shows the question again,
        // with the name "?" and the question layout.
        ActivityController<GamePlay> first = open("Night");
        tap(first.get(), 3);
        first.pause().stop().destroy();

        GamePlay again = open("Night").get();
        assertEquals(Arrays.asList("Hi there", "Hello"), shown(again));
        tap(again, 1);
        assertEquals("?", again.sentMessages.get(2).name);
        assertEquals(View.VISIBLE, line(again, 2).rlQuestion.getVisibility());
    }

    @Test
    public void leavingAtAnOpeningQuestionAndComingBackAsksItAgain() throws Exception {
        // The same rule applies when the question is the very first line: nothing is restored, and
        // the first tap asks it again.
        writeStory("{\"name\": \"?\", \"answers\": [\"Yes\", \"No\"], \"jumps\": [0, 1]}",
                "{\"name\": \"Me\", \"message\": \"Yes!\", \"position\": \"r\"}",
                "{\"name\": \"Me\", \"message\": \"No!\", \"position\": \"r\"}");
        ActivityController<GamePlay> first = open("Night", 3);
        tap(first.get(), 1);
        first.pause().stop().destroy();

        GamePlay again = open("Night", 3).get();
        assertTrue(again.sentMessages.isEmpty());
        tap(again, 1);
        assertEquals("?", again.sentMessages.get(0).name);
    }

    @Test
    public void reopeningRestoresLinesCursorAndChapterSavedWhilePlaying() throws Exception {
        // The first activity is never paused or stopped, so everything the second one restores
        // must have been saved during the taps themselves. That is five lines ending at the
        // chapter marker, the chapter label, and a position whose next tap shows Bye as the sixth
        // line.
        GamePlay first = open("Night").get();
        tap(first, 3);
        answer(first, false);
        tap(first, 2);

        GamePlay again = open("Night").get();
        assertEquals(shown(first), shown(again));
        assertEquals("Chapter 2 of 2", again.textViewChapterNumber.getText().toString());
        tap(again, 1);
        assertEquals("Bye", again.sentMessages.get(5).message);
    }

    @Test
    public void settingsShowTheIdAndVersionAndOpenTheLinks() throws Exception {
        // The client key stored in MyPrefs is shown as id:avgf- followed by the key. Each of the
        // four links must start an ACTION_VIEW intent carrying its GlobalConstants URL. They are
        // checked one after another because getNextStartedActivity hands out the started intents
        // one at a time.
        context().getSharedPreferences("MyPrefs", 0).edit().putString("clientKey", "k1").commit();
        GamePlay play = open("Night").get();
        play.imageViewSettings.performClick();
        waitFor(() -> play.getSupportFragmentManager().findFragmentByTag("Fragment") != null);
        DialogFragment settings = (DialogFragment) play.getSupportFragmentManager().findFragmentByTag("Fragment");
        View view = settings.getView();
        assertEquals("id:avgf-k1", ((TextView) view.findViewById(R.id.textViewTokenId)).getText().toString());
        assertEquals("v1.0", ((TextView) view.findViewById(R.id.textViewVersion)).getText().toString());

        int[] links = {R.id.textViewSubscription, R.id.textViewCopyright, R.id.textViewPrivacyPolicy, R.id.textViewTermsOfService};
        String[] urls = {GlobalConstants.urlForSubscription, GlobalConstants.urlForCopyright,
                GlobalConstants.urlForPrivacyPolicy, GlobalConstants.urlForTermsOfService};
        for (int i = 0; i < links.length; i++) {
            view.findViewById(links[i]).performClick();
            Intent browser = shadowOf(play).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            assertEquals(urls[i], browser.getDataString());
        }
        // Back removes the dialog, but the removal is awaited because the fragment is not removed
        // at once.
        view.findViewById(R.id.imageButtonBack).performClick();
        waitFor(() -> !settings.isAdded());
    }
}
