/*
 * Main screen that lists stories in two panels: a paged featured strip with a dot indicator and a
 * horizontal scrolling list. onCreate reads the tutorial flag from preferences. A background
 * thread then either fetches the tutorial and opens it in GamePlay, finishing this screen, or
 * fetches the panel JSON. The panel JSON is retried every second until a reply arrives, parsed
 * into two StoryModel lists and handed to populateData on the UI thread. On a later launch a
 * PopupOverlay is shown at once, and keepChecking polls until it closes before loading an
 * interstitial; the static lastState decides whether onResume shows the popup again.
 */
package com.tallezo.smsstory_android;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tallezo.smsstory_android.AdMob.AdMobInterstitial;
import com.tallezo.smsstory_android.Adapters.RecycleViewAdapter;
import com.tallezo.smsstory_android.Adapters.ViewPagerAdapter;
import com.tallezo.smsstory_android.Models.StoryModel;
import com.tallezo.smsstory_android.Popup.PopupOverlay;
import com.tallezo.smsstory_android.Popup.SettingsOverlay;
import com.tallezo.smsstory_android.Register_And_Connections.GetDataFromServerJSon;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import me.relex.circleindicator.CircleIndicator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity{
    ViewPagerAdapter adapter;
    RecycleViewAdapter adapter2;
    SharedPreferences shref;
    SharedPreferences.Editor editor;
    LinearLayoutManager layoutManager;
    String pathToServerJson = GlobalConstants.urlForHome;
    PopupOverlay popupOverlay;
    LinearLayout mainLinear;
    SettingsOverlay settingsOverlay;
    AdMobInterstitial  adMobInterstitial;
    /**
     * Zero marks a first launch and makes the background thread play the tutorial. loadData sets
     * it to 1 when tutorials are switched off, and otherwise reads the int stored under
     * "Tutorials", which defaults to 0.
     */
    private int firstEnterInGame = 0;
    private ArrayList<StoryModel> imagesFeatured = new ArrayList<>();
    private ArrayList<StoryModel> imageUrls = new ArrayList<>();
    /**
     * True from onCreate and between onResume and onPause, false while paused; keepChecking only
     * loads the ad while it is true.
     */
    private boolean appInBackground = false;
    private boolean shouldPlayTutorial = false;
    /**
     * Static, so its value outlives this activity instance. "first" makes onResume re-show the
     * popup, and keepChecking sets "noFirst" once the ad has been loaded.
     */
    public static String lastState = "";

    // UI
    ViewPager viewPager;
    CircleIndicator indicator;
    RecyclerView recyclerView;
    ImageView imageViewSettings;

    /**
     * Pixel size of the default display, filled in onCreate; these are static and public, so they
     * hold the size from the most recent onCreate.
     */
    public static int SCREEN_WIDTH;
    public static int SCREEN_HEIGHT;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_main);

        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        adMobInterstitial = new AdMobInterstitial(getApplicationContext(), true); /* Init of Ad Mob */
        Display display = getWindowManager().getDefaultDisplay(); /* getting screen size */
        Point size = new Point(); 
        display.getSize(size); 
        SCREEN_WIDTH = size.x;
        SCREEN_HEIGHT = size.y;
        shouldPlayTutorial = GlobalConstants.shouldPlayTutorial;
        popupOverlay = new PopupOverlay();
        popupOverlay.SetCallingActivity(this); 
        settingsOverlay = new SettingsOverlay();
        viewPager = findViewById(R.id.viewPagerFeatured);
        indicator = findViewById(R.id.indicator);
        recyclerView = findViewById(R.id.recycleViewNormal);
        imageViewSettings = findViewById(R.id.imageViewSettings);
        mainLinear = findViewById(R.id.mainLinear);
        // Hidden while data loads; populateData, or the later-launch branch below, makes it
        // visible.
        mainLinear.setVisibility(View.GONE);
        appInBackground = true; /* onPause(var) */
        // Must run before the thread below, which branches on the firstEnterInGame value it sets.
        loadData(); // preferences loading
        // Both branches block on network calls, so they run off the UI thread; their UI work comes
        // back through runOnUiThread or startActivity.
        new Thread(new Runnable() { // on first enter plays the tutorial, otherwise loads the panel data from the server
            @Override
            public void run() {
                if(firstEnterInGame == 0){
                    PlayTutorial();
                } else {
                    getDataFromServerJSon(pathToServerJson);
                }
            }
        }).start();

        // Later launch only: show the layout and a non-cancelable popup at once, then poll until
        // it is dismissed.
        if(firstEnterInGame != 0){
            mainLinear.setVisibility(View.VISIBLE);
            popupOverlay.show(getSupportFragmentManager(), "Fragmet");
            popupOverlay.setCancelable(false);
            lastState = "first";
            keepChecking();
        }

        imageViewSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settingsOverlay.show(getSupportFragmentManager(), "Fragment");
            }
        });

    }

    /**
     * Polls every 200 ms until the popup is closed while the activity is in the foreground, then
     * loads the interstitial once; the loop also stops once the activity is finishing.
     */
    private void keepChecking() {
        // The Handler binds to the looper of the calling thread, the UI thread here, so every
        // check and re-post runs there.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Example: if the popup is dismissed while the screen is paused, isVisible is
                // false but appInBackground is also false, so polling goes on until onResume sets
                // the flag again.
                if (popupOverlay.isVisible() == false && appInBackground == true) {
                    adMobInterstitial.LoadInterstitial();
                    lastState = "noFirst"; // ne pokazuj ponotovo u resume
                } else if (!isFinishing()) {
                    keepChecking();
                }
            }
        }, 200);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onPause() {
        super.onPause();
        appInBackground = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        appInBackground = true;
        // Both adapters exist only after populateData has run; re-setting the pager adapter
        // rebuilds its pages, and notifyDataSetChanged redraws the list.
        if(adapter2 != null && adapter != null){
            adapter2.notifyDataSetChanged();
            viewPager.setAdapter(adapter);
        }

        // While lastState is "first", each resume shows the popup unless it is already added.
        // Otherwise lastState becomes "first", so the resume after this one shows it: "noFirst",
        // then "first", then popup.
        if(lastState.equals("first")){
            if (!popupOverlay.isAdded()) {
                    popupOverlay.show(getSupportFragmentManager(), "Fragmet");
            }
            return;
        }
        lastState = "first";
    }

    private void populateData(){
        // Also shown here for a first launch whose tutorial could not be fetched.
        mainLinear.setVisibility(View.VISIBLE);
        // Builds both adapters on the lists filled by getDataFromServerJSon; it touches views, so
        // it must run on the UI thread.
        initRecyclerView();
        initPageView();
    }

    private void initPageView(){
        adapter = new ViewPagerAdapter(MainActivity.this,imagesFeatured, MainActivity.this);
        viewPager.setAdapter(adapter);
        indicator.setViewPager(viewPager);
        adapter.registerDataSetObserver(indicator.getDataSetObserver());

        // With zero or one featured story there is nothing to page between, so the dots are
        // hidden.
        if(imagesFeatured.size() <= 1){
            indicator.setVisibility(View.INVISIBLE);
        }
    }
    private void initRecyclerView(){
        layoutManager = new LinearLayoutManager(MainActivity.this, LinearLayoutManager.HORIZONTAL,false );
        recyclerView.setLayoutManager(layoutManager);
        adapter2 = new RecycleViewAdapter(imageUrls, MainActivity.this, MainActivity.this);
        recyclerView.setAdapter(adapter2);
    }

    private void PlayTutorial(){
        String path = GlobalConstants.urlForTutorial;
        String jsonStr = GetDataFromServerJSon.executeGET(path);
        // A null response means the tutorial fetch failed; the panel is loaded instead so the
        // screen is not left empty. The same goes for a tutorial whose JSON can't be read.
        if(jsonStr == null){
            getDataFromServerJSon(pathToServerJson); // if no tutorial get panel
            return; //if tutorial doesn't respond
        }

        try {
            final JSONObject jsonObj = new JSONObject(jsonStr);

            String version = jsonObj.getString("version");
            String title = jsonObj.getString("title");
            String image = jsonObj.getString("image");
            String description = jsonObj.getString("description");
            String by = jsonObj.getString("by");
            // The tutorial JSON has no chapter or line counts, so fixed values are used: one
            // chapter and 29 lines.
            String chapters = "1";
            int lines = 29;
            //actual model
            final StoryModel storyModel = new StoryModel(path,version,title,image,by,description,chapters, lines);

            Intent i = new Intent(getApplicationContext(), GamePlay.class);
            Bundle b = new Bundle();
            b.putParcelable("StoryToPass2", storyModel);
            i.putExtra("StoryPass2", b);
            startActivity(i);
            // The tutorial's GamePlay screen replaces the main screen; GamePlay opens a new one
            // when the tutorial ends.
            finish();

        } catch (JSONException e) {
            e.printStackTrace();
            getDataFromServerJSon(pathToServerJson); // a tutorial that can't be read also gets the panel
        }
    }

    private void getDataFromServerJSon(String pathToJSon ) {

        // Runs on the thread started in onCreate, which stays in this method until a non-null
        // reply arrives.
        String jsonStr = GetDataFromServerJSon.executeGET(pathToJSon);
        while(jsonStr == null){
            // Waits a second between tries, in a loop, so an outage neither keeps this thread
            // busy nor deepens its stack.
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            jsonStr = GetDataFromServerJSon.executeGET(pathToJSon); // retry until the server responds
        }

        try {
            // Both "featured" and "normal" arrays are required. A missing key or a wrong type
            // throws JSONException, which is only logged, so populateData is not called and
            // entries parsed before the failure stay in the lists.
            JSONObject jsonObj = new JSONObject(jsonStr);
            // Getting JSON Array node
            JSONArray featured = jsonObj.getJSONArray("featured");
            JSONArray normal = jsonObj.getJSONArray("normal");

            // looping through all stories
            for (int i = 0; i < featured.length(); i++) {
                // Each entry needs string fields id, version, title, image, by, desc and chapters,
                // plus an integer lines.
                JSONObject c = (JSONObject) featured.get(i);
                String id = c.getString("id");
                String version = c.getString("version");
                String title = c.getString("title");
                String image = c.getString("image");
                String by = c.getString("by");
                String description = c.getString("desc");
                String chapters = c.getString("chapters");
                int lines = c.getInt("lines");

                imagesFeatured.add(new StoryModel(id,version,title,image,by,description,chapters, lines));
            }

            for (int i = 0; i < normal.length(); i++) {
                JSONObject c = (JSONObject) normal.get(i);
                String id = c.getString("id");
                String version = c.getString("version");
                String title = c.getString("title");
                String image = c.getString("image");
                String by = c.getString("by");
                String description = c.getString("desc");
                String chapters = c.getString("chapters");
                int lines = c.getInt("lines");

                imageUrls.add(new StoryModel(id,version,title,image,by,description,chapters, lines));
            }

            // The lists are filled on the worker thread and are read only after this hand-off to
            // the UI thread.
            MainActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    populateData();
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void loadData() {
        // The "Tutorials" preferences file holds a key also named "Tutorials"; this class only
        // reads it.
        shref = getSharedPreferences("Tutorials", MODE_PRIVATE);
        // With tutorials switched off in GlobalConstants, every launch counts as a later launch,
        // whatever value is stored.
        if (!this.shouldPlayTutorial) {
            this.firstEnterInGame = 1;
            return;
        }

        this.firstEnterInGame = shref.getInt("Tutorials", 0);
    }

    /**
     * Reads the whole smsstories.json asset as UTF-8 text, returning null if it can't be opened or
     * read. It takes available() as the full size and expects a single read() to fill the buffer.
     */
    public String loadJSONFromAsset(Context context) {
        String json = null;
        try {
            InputStream is = context.getAssets().open("smsstories.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    private void getInformationFromJson() throws JSONException {
    }

}
