/*
 * Checks the chapter description screen, opened with an intent shaped like the app's own, for a
 * story titled "Night". One test covers what the screen shows and where its play and back buttons
 * lead. The other covers how a saved chapter in the "Night" preferences changes the chapter line
 * and how clearing it resets the line.
 */
package com.tallezo.smsstory_android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.tallezo.smsstory_android.Models.StoryModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class StoryCoverTest extends StoryTestBase {

    /**
     * setup() runs create through resume, so the views are filled before any assertion reads them.
     */
    private ActivityController<Story_chapter_description> open(String title) {
        return Robolectric.buildActivity(Story_chapter_description.class,
                storyIntent(Story_chapter_description.class, "StoryPass", "StoryToPass", story(title))).setup();
    }

    private static String text(Story_chapter_description cover, int id) {
        return ((TextView) cover.findViewById(id)).getText().toString();
    }

    @Test
    public void coverShowsTheStoryAndItsButtonsWork() {
        Story_chapter_description cover = open("Night").get();

        assertEquals("Night", text(cover, R.id.textViewTitle));
        assertEquals("by Night", text(cover, R.id.textViewBy));
        assertEquals("About Night", text(cover, R.id.textViewDescription));
        // "2" is the chapter count that story() gives. With nothing saved, the line starts at
        // chapter 1.
        assertEquals("Chapter 1 of 2", text(cover, R.id.textViewChapterNumber));

        cover.findViewById(R.id.buttonConfirmChapter).performClick();
        Intent play = shadowOf(cover).getNextStartedActivity();
        assertEquals(GamePlay.class.getName(), play.getComponent().getClassName());
        // The play screen gets the story under different keys than the cover did. Its id must
        // still be the server's story URL.
        StoryModel passed = play.getBundleExtra("StoryPass2").getParcelable("StoryToPass2");
        assertEquals(server.url("story.json"), passed.id);

        cover.findViewById(R.id.imageButtonBack).performClick();
        assertTrue(cover.isFinishing());
    }

    @Test
    public void coverShowsTheSavedChapterAndClearWipesIt() {
        // Keys are the title plus a suffix, and commit() writes them at once. A saved chapter of 2
        // should read "Chapter 2 of 2".
        context().getSharedPreferences("Night", 0).edit().putInt("NightcurrentChapter", 2).putInt("Nightkey", 5).commit();
        ActivityController<Story_chapter_description> controller = open("Night");
        assertEquals("Chapter 2 of 2", text(controller.get(), R.id.textViewChapterNumber));

        controller.get().findViewById(R.id.clearCache).performClick();
        assertFalse(context().getSharedPreferences("Night", 0).contains("Nightkey"));
        // The test expects a pause and resume to redraw the chapter line from the cleared
        // preferences.
        controller.pause().resume();
        assertEquals("Chapter 1 of 2", text(controller.get(), R.id.textViewChapterNumber));
    }
}
