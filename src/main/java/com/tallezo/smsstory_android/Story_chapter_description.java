/*
 * Shows one story's cover, title, author, description and chapter progress, and starts GamePlay
 * with the same StoryModel when the play button is tapped. The model arrives in the intent bundle
 * "StoryPass" under "StoryToPass". Progress comes from a preferences file named after the story
 * title, under the key title + "currentChapter". It is read in initComponents and again on every
 * onResume. The private lastState is "second" while the user stays on this screen and "notSecond"
 * once they leave through play or back; onPause shows a PopupOverlay only in the "second" state.
 */
package com.tallezo.smsstory_android;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallezo.smsstory_android.Models.StoryModel;
import com.tallezo.smsstory_android.Picass_rounded_image.GetImageFromServer;
import com.tallezo.smsstory_android.Popup.PopupOverlay;

public class Story_chapter_description extends AppCompatActivity {
    StoryModel storyModelToCatch;
    TextView textViewChapterNumber;
    TextView textViewBy;
    TextView textViewTitle;
    TextView textViewDescription;
    TextView textViewTopHolderTitle;
    TextView buttonConfirmChapter;
    ImageView imageButtonBack;
    ImageView imageViewChapterBgr;
    SharedPreferences shref;
    SharedPreferences.Editor editor;
    ImageView clearCache;
    private GetImageFromServer getImageFromServer;
    PopupOverlay popupOverlay;
    private String lastState = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_story_chapter_description);

        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // getters story model
        Intent i = getIntent();
        Bundle b = i.getBundleExtra("StoryPass");
        this.storyModelToCatch = b.getParcelable("StoryToPass");

        // Must come after the model is read, since initComponents fills every view from it.
        initComponents();
        popupOverlay = new PopupOverlay();
        popupOverlay.SetCallingActivity(this);
        // With cancelable set to false, the back key and taps outside the dialog do not dismiss
        // the popup.
        popupOverlay.setCancelable(false);
        lastState = "second";

        // button confirm to play story
        buttonConfirmChapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before GamePlay starts, so the onPause this causes does not show the popup.
                lastState = "notSecond";
                Intent i = new Intent(Story_chapter_description.this, GamePlay.class);
                Bundle b = new Bundle();
                b.putParcelable("StoryToPass2", storyModelToCatch);
                i.putExtra("StoryPass2", b);
                startActivity(i);

            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reset on every return, so leaving by some route other than play or back, such as the
        // home key, shows the popup again.
        lastState = "second";
        String key = storyModelToCatch.title;
        shref = getSharedPreferences(storyModelToCatch.title, MODE_PRIVATE);
        int keyCurrentChapter = 1;
        // Example: for title "X" with "XcurrentChapter" = 3 and chapters "5" the label reads
        // "Chapter 3 of 5"; with no stored key it shows chapter 1.
        if (shref.contains(key + "currentChapter")) {
            keyCurrentChapter = shref.getInt(key + "currentChapter", 1);
        }

        textViewChapterNumber.setText("Chapter " + keyCurrentChapter + " of " + storyModelToCatch.chapters);
    }

    @Override
    public void onBackPressed() {
        lastState = "notSecond";
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only a pause in the "second" state shows the popup; isAdded keeps it from being added
        // twice.
        if (lastState.equals("second")) {
            if (!popupOverlay.isAdded()) {
                popupOverlay.show(getSupportFragmentManager(), "Fragmet");
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }


    private void initComponents() {
        textViewDescription = findViewById(R.id.textViewDescription);
        textViewChapterNumber = findViewById(R.id.textViewChapterNumber);
        textViewBy = findViewById(R.id.textViewBy);
        textViewTitle = findViewById(R.id.textViewTitle);
        textViewTopHolderTitle = findViewById(R.id.textViewTopHolderTitle);
        imageViewChapterBgr = findViewById(R.id.imageViewChapterBgr);
        imageButtonBack = findViewById(R.id.imageButtonBack);
        buttonConfirmChapter = findViewById(R.id.buttonConfirmChapter);

        // Colors come from hex strings in GlobalConstants; a string parseColor can't read makes it
        // throw.
        textViewDescription.setTextColor(Color.parseColor(GlobalConstants.colorDesc));
        textViewBy.setTextColor(Color.parseColor(GlobalConstants.colorForCover));
        textViewTitle.setTextColor(Color.parseColor(GlobalConstants.colorForCover));

        getImageFromServer = new GetImageFromServer(getApplicationContext());
        getImageFromServer.placeImageInImageViewStory(imageViewChapterBgr, storyModelToCatch.image); // place image
        textViewDescription.setText(storyModelToCatch.description);
        textViewBy.setText(storyModelToCatch.by);
        textViewTitle.setText(storyModelToCatch.title);

        buttonConfirmChapter.setBackgroundResource(R.drawable.tap_to_play_button);

        imageButtonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lastState = "notSecond";
                finish();
            }
        });

        textViewTopHolderTitle.setText(storyModelToCatch.title.toUpperCase());
        String key = storyModelToCatch.title;
        shref = getSharedPreferences(storyModelToCatch.title, MODE_PRIVATE);

        int keyCurrentChapter = 1;
        if (shref.contains(key + "currentChapter")) {
            keyCurrentChapter = shref.getInt(key + "currentChapter", 1);
        }

        textViewChapterNumber.setText("Chapter " + keyCurrentChapter + " of " + storyModelToCatch.chapters);
        textViewChapterNumber.setBackgroundResource(R.drawable.text_view_rounded_edge_story_chapter);

        clearCache = findViewById(R.id.clearCache);
        clearCache.setBackgroundResource(R.drawable.tap_to_play_button);
        clearCache.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears every key in this story's preferences file. The label still shows the old
                // chapter until the next onResume reads 1.
                editor = shref.edit();
                editor.clear();
                editor.apply();
            }
        });
    }
}
