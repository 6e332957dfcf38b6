/*
 * Shows a call screen with the caller's name and a cover image sized to the display, and offers
 * the answer button only once the call audio's URL answers a HEAD request. onCreate reads the call
 * data from the starting intent, hands this activity to the cancel and answer listeners, and
 * starts a pulsing animation on the answer button. Each onResume re-runs the reachability check on
 * a background thread and posts the visibility change back to the UI thread. onPause and onDestroy
 * release the shared media player, so a later onResume builds a new one.
 */
package com.tallezo.smsstory_android;

import android.support.v7.app.AppCompatActivity;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import app.story.screens.AnswerCallClickListener;
import app.story.screens.CancelCallClickListener;

import com.tallezo.smsstory_android.Picass_rounded_image.GetImageFromServer;

import java.net.HttpURLConnection;
import java.net.URL;

public class GamePlayCall extends AppCompatActivity {

    public String mp3Name;

    public String callersName;

    public String mp3Background;

    public MediaPlayer mediaPlayer;

    public ImageView cancelButton;
    public ImageView answerButton;

    public ImageView backgroundImage;
    public GetImageFromServer imageLoader;

    public TextView nameView;

    public Space space;
    public ObjectAnimator pulseAnimator;
    public Thread reachabilityThread;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_play_call);
        // The starting intent must carry a bundle under "mp3Bundle"; without it extras is null and
        // the next line throws.
        Bundle extras = getIntent().getBundleExtra("mp3Bundle");
        mp3Name = extras.getString("mp3Name");
        callersName = extras.getString("callersName");
        mp3Background = extras.getString("mp3Bgr");
        mediaPlayer = new MediaPlayer();
        cancelButton = findViewById(R.id.imageViewCancel);
        answerButton = findViewById(R.id.imageViewAnswer);
        backgroundImage = findViewById(R.id.imageViewBackground);
        space = findViewById(R.id.space);
        imageLoader = new GetImageFromServer(getApplicationContext());
        // The answer button and its spacer stay hidden until the reachability check in onResume
        // shows them.
        answerButton.setVisibility(View.GONE);
        space.setVisibility(View.GONE);
        nameView = findViewById(R.id.textViewName);
        nameView.setText(callersName);
        cancelButton.setOnClickListener(new CancelCallClickListener(this));
        answerButton.setOnClickListener(new AnswerCallClickListener(this));
        // Scales the answer button to 1.2 times and back; with REVERSE each 300 ms leg alternates
        // direction, so one full pulse takes 600 ms and repeats until onDestroy cancels it.
        pulseAnimator =
                ObjectAnimator.ofPropertyValuesHolder(answerButton,
                        PropertyValuesHolder.ofFloat("scaleX", 1.2f),
                        PropertyValuesHolder.ofFloat("scaleY", 1.2f));
        pulseAnimator.setDuration(300);
        pulseAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        pulseAnimator.setRepeatMode(ObjectAnimator.REVERSE);
        pulseAnimator.start();
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int phoneWidth = size.x;
        int phoneHeight = size.y;
        // The cover path is the call-covers base URL plus the mp3Bgr folder plus cover.jpg, and
        // the display's pixel width and height are passed as the target size.
        String image = GlobalConstants.urlForCallCovers + mp3Background + "/cover.jpg";
        imageLoader.BiggImage(backgroundImage, image, phoneWidth, phoneHeight);
    }

    @Override
    public void onDestroy() {
        // onPause may already have released and nulled the player, so this check avoids a second
        // release.
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (pulseAnimator != null) {
            pulseAnimator.cancel();
            pulseAnimator.end();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        // A fresh player is needed when onPause released the previous one; the first resume
        // keeps the one onCreate made.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        }
        // Show the answer button only when the call audio can be reached.
        reachabilityThread = new Thread(new Runnable() {
            @Override
            public void run() {
                if (isUrlReachable(mp3Name)) {
                    // Views may only be changed on the UI thread, so the result is posted back
                    // from this worker.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            answerButton.setVisibility(View.VISIBLE);
                            space.setVisibility(View.VISIBLE);
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            answerButton.setVisibility(View.GONE);
                            space.setVisibility(View.GONE);
                        }
                    });
                }
            }
        });
        reachabilityThread.start();
        super.onResume();
    }

    /**
     * Sends a HEAD request, so only headers come back, and counts only status 200 as reachable;
     * any other code, a malformed URL or a network error gives false. It does network I/O, so it
     * must run off the main thread, which is why onResume calls it from a thread.
     */
    public boolean isUrlReachable(String urlString) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(urlString);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("HEAD");
            connection.connect();
            int responseCode = connection.getResponseCode();
            return responseCode == HttpURLConnection.HTTP_OK;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            // The connection is still null when the URL could not be parsed or opened.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
