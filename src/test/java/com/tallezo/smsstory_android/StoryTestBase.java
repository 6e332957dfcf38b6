package com.tallezo.smsstory_android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.tallezo.smsstory_android.Models.StoryModel;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import storyserver.StoryServer;

/**
 * Runs the app's classes under Robolectric against the story server's stand-in, which serves
 * stories that the tests write. One server serves the whole run: PopupOverlay reads its URLs once.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StoryTestBase {
    /**
     * Static, so the one server and its folder outlive each test.
     */
    static File folder;
    static StoryServer server;

    /** Two chapters: a left, a hidden, a right line, a question, its two answers, an image, "$"s. */
    static final String STORY = "{\"chapters\": [{\"chats\": ["
            + "{\"name\": \"Ana\", \"color\": \"#3366ff\", \"message\": \"Hi there\", \"position\": \"l\"},"
            + "{\"name\": \"@\", \"message\": \"never shown\"},"
            + "{\"name\": \"Me\", \"color\": \"#228833\", \"message\": \"Hello\", \"position\": \"r\"},"
            + "{\"name\": \"?\", \"answers\": [\"Yes\", \"No\"], \"jumps\": [0, 1]},"
            + "{\"name\": \"Me\", \"message\": \"Yes!\", \"position\": \"r\"},"
            + "{\"name\": \"Me\", \"message\": \"No!\", \"position\": \"r\"},"
            + "{\"name\": \"Ana\", \"message\": \"![IMAGE]\", \"position\": \"l\"},"
            + "{\"name\": \"$\", \"message\": \"NEXT CHAPTER\"}]},"
            + "{\"chats\": [{\"name\": \"Ana\", \"message\": \"Bye\", \"position\": \"c\"},"
            + "{\"name\": \"$\", \"message\": \"THE END\"}]}]}";

    @Before
    public void pointAtServer() throws IOException {
        // Frames come only as the tests run the clock: the call screen's answer button pulses for
        // as long as it lives, and unpaused frames would keep the looper busy for ever.
        ShadowChoreographer.setPaused(true);
        // Created once. Port 0 lets the system pick a free port.
        if (server == null) {
            folder = Files.createTempDirectory("stories").toFile();
            server = new StoryServer(folder, 0);
        }
        // Empties the folder so no story from an earlier test is served. Only files are removed;
        // subfolders stay.
        for (File file : folder.listFiles()) {
            file.delete();
        }
        pointAt(server);
        // These globals are changed by tests, so each test starts from the same values.
        server.registerMillis = 0;
        GlobalConstants.shouldPlayTutorial = true;
        MainActivity.lastState = "";
        // Must follow the wipe, or Files.copy throws FileAlreadyExistsException. The source path
        // is relative to the project root.
        Files.copy(new File("stubs/site/cover.png").toPath(), new File(folder, "cover.png").toPath());
        // "![IMAGE]" becomes an image line whose address is on this server.
        write("story.json", STORY.replace("IMAGE", server.url("cover.png")));
    }

    /** The setting that points the app at this machine: GlobalConstants' URLs name the server. */
    static void pointAt(StoryServer server) {
        GlobalConstants.urlForHome = server.url("main.json");
        GlobalConstants.urlForTutorial = server.url("tutorial.json");
        GlobalConstants.urlForRegister = server.url("register");
        GlobalConstants.urlMe = server.url("me");
        GlobalConstants.urlForCallCovers = server.url("");
    }

    /**
     * Lets the app's own threads ("Thread-N") end inside the test, so none of them posts to the
     * main looper of the next one.
     */
    @After
    public void letTheAppsThreadsEnd() throws InterruptedException {
        // Fails the test through waitFor's assert if they still run after about 8 s.
        waitFor(() -> !appThreadsRunning());
    }

    static boolean appThreadsRunning() {
        // Counts any thread carrying the default "Thread-" name, not only the app's.
        return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().startsWith("Thread-"));
    }

    static void write(String name, String content) throws IOException {
        Files.write(new File(folder, name).toPath(), content.getBytes(StandardCharsets.UTF_8));
    }

    static String storyJson(String title, int lines) {
        return "{\"id\": \"" + server.url("story.json") + "\", \"version\": \"1\", \"title\": \"" + title
                + "\", \"image\": \"" + server.url("cover.png") + "\", \"by\": \"by " + title
                + "\", \"desc\": \"About " + title + "\", \"chapters\": \"2\", \"lines\": " + lines + "}";
    }

    /** The home feed: featured A and B, normal C (10 lines) and D (0 lines). */
    static void writeHomeFeed() throws IOException {
        write("main.json", "{\"featured\": [" + storyJson("A", 10) + ", " + storyJson("B", 10)
                + "], \"normal\": [" + storyJson("C", 10) + ", " + storyJson("D", 0) + "]}");
    }

    static StoryModel story(String title) {
        // Matches storyJson: the id is the story.json address, with 10 lines.
        return new StoryModel(server.url("story.json"), "1", title, server.url("cover.png"), "by " + title,
                "About " + title, "2", 10);
    }

    /** The intent that the app's own screens build: the story in a bundle under two keys. */
    static Intent storyIntent(Class<?> screen, String bundleKey, String storyKey, StoryModel story) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(storyKey, story);
        return new Intent(context(), screen).putExtra(bundleKey, bundle);
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper, its clock kept near real time, until the condition holds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 400 × 20 ms, about 8 s. The real sleep lets background threads progress while
        // the looper clock moves the same amount.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertTrue(condition.getAsBoolean());
    }

    static void idle(long millis) throws InterruptedException {
        // Works in whole 20 ms steps: idle(50) runs 3 steps, which is 60 ms.
        for (long t = 0; t < millis; t += 20) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }
}
