/*
 * Runs an interactive text-message story. It downloads the story's chat entries as JSON and
 * reveals them one per tap, or every 2.5 s in auto mode, into a RecyclerView. The full script
 * lives in finalChatModeljson, the revealed entries in sentMessages (the adapter's own list), and
 * currentMessage is the cursor into the script. Entry names steer the flow: "$" ends a chapter,
 * "?" is a question answered through the SimpleComand callbacks, "@" is passed over, and a message
 * containing "![" is treated as an image. Progress is saved to SharedPreferences keyed by the
 * story title after every step and read back before the adapter is built.
 */
package com.tallezo.smsstory_android;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tallezo.smsstory_android.AdMob.AdMobInterstitial;
import com.tallezo.smsstory_android.Adapters.ListViewRecycleAdapterForChat;
import com.tallezo.smsstory_android.Interfaces.SimpleComand;
import com.tallezo.smsstory_android.Models.ChapterObject;
import com.tallezo.smsstory_android.Models.ChatModel;
import com.tallezo.smsstory_android.Models.FinalChatModel;
import com.tallezo.smsstory_android.Models.QuestionModel;
import com.tallezo.smsstory_android.Models.StoryModel;
import com.tallezo.smsstory_android.Picass_rounded_image.GetImageFromServer;
import com.tallezo.smsstory_android.Popup.PopupOverlay;
import com.tallezo.smsstory_android.Popup.SettingsOverlay;
import com.tallezo.smsstory_android.Register_And_Connections.GetDataFromServerJSon;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GamePlay extends AppCompatActivity {
    LayoutInflater layoutInflater;
    Button mainButtonTap;
    ArrayAdapter<ChatModel> adapter;
    RecyclerView listViewChatHolder;
    /**
     * Filled nowhere in this class.
     */
    ArrayList<ChatModel> chatModelJson = new ArrayList<ChatModel>();
    /**
     * Revealed entries in display order. The adapter keeps this same list object, so it may be
     * reassigned only in loadProgressOfStory, which runs before the adapter is built.
     */
    ArrayList<FinalChatModel> sentMessages = new ArrayList<FinalChatModel>();
    ArrayList<ChapterObject> chapterObjects = new ArrayList<>();
    /**
     * The whole story flattened across chapters. It stays empty until the download thread hands
     * its result to the UI thread, so taps before then return early in sendMessageToAdapter.
     */
    ArrayList<FinalChatModel> finalChatModeljson = new ArrayList<FinalChatModel>();
    RelativeLayout overlayHolder;
    RelativeLayout bottomHolder;
    TextView textViewDescription;
    TextView textViewChapterNumber;
    TextView textViewBy;
    TextView textViewTitle;
    TextView buttonConfirmChapter;
    ImageView imageButtonBack;
    ImageView imageViewAllScreen;
    ImageView imageViewSettings;
    TextView textViewTopHolderTitle;
    RelativeLayout relativeLayoutForBigImage;
    RelativeLayout mainBackground;
    ListViewRecycleAdapterForChat chatAdapter;
    /**
     * Read by the auto-tap loop on each tick; clearing it ends the loop at its next tick without
     * removing the posted callback.
     */
    boolean canAutoSendMessage = false;
    Handler handler;
    /**
     * "third" makes onResume skip the popup; any other value makes it show the popup if it isn't
     * already added.
     */
    private String lastState = "";
    ImageView bigImage;
    private GetImageFromServer getImageFromServer;
    private PopupOverlay popupOverlay;
    private SettingsOverlay settingsOverlay;
    private String resultString;
    SharedPreferences shref;
    SharedPreferences shref2;
    private int currentChapterPlaying = 1;
    /**
     * Replaced by the count of "chapters" in the downloaded JSON; stays 1 if the download fails.
     */
    private int totalNumberOfChapters = 1;
    AdMobInterstitial adMobInterstitial;
    /**
     * Set when a chapter end loads an interstitial, so that onPause can tell the ad's pause from
     * the player leaving.
     */
    private boolean showingInterstitial = false;
    StoryModel storyModelToCatch;
    SharedPreferences.Editor editor;
    SharedPreferences.Editor editor2;
    /**
     * True when an auto-tap run starts, so the run doesn't stop at once on the question, chapter
     * end or image the player already sits on. It is cleared after a send lands on such an entry.
     */
    private boolean skipStopCheck = true;
    /**
     * 0 means the tutorial story is still being played; the chapter-end overlay and the back
     * button act differently in that case.
     */
    private int firstEnterInGame = 0;
    /**
     * Snapshot of firstEnterInGame at load, so increments made when the story finishes don't
     * change what the confirm button does in this session.
     */
    private int lastInGame = 0;
    private static String BASE_URL_JSON = "https://stories.example/";
    /**
     * Holds the story id, which is passed as the request target to executeGET.
     */
    private static String URL_TO_JSON;
    /**
     * Index of the next script entry to reveal. Being static, it is shared by every instance,
     * which is why loadProgressOfStory always resets or reloads it.
     */
    public static int currentMessage = 0;
    /**
     * Script index to skip once. It is set from an answer's escape offset and cleared to 0 after
     * the skip; 999 before any answer is chosen.
     */
    private int textToEscapeInMainArray = 999;
    /**
     * True only from onDestroy, and cleared after every send, so only the final save drops a
     * trailing unanswered question.
     */
    private boolean isItQuestionLast = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Portrait only, which keeps the screen size read below valid for the life of the
        // activity.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_game_play);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        InitLayouts();
        mainButtonTap.setBackgroundResource(R.drawable.main_tap_button_for_game_play);

        layoutInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        popupOverlay = new PopupOverlay();
        settingsOverlay = new SettingsOverlay();
        popupOverlay.SetCallingActivity(this);
        popupOverlay.setCancelable(false);

        // The story arrives as a Parcelable inside the "StoryPass2" bundle extra; without it the
        // activity closes before any view is filled.
        storyModelToCatch = getIntent().getBundleExtra("StoryPass2").getParcelable("StoryToPass2");
        if( storyModelToCatch == null){
            finish();
            return;
        }
        URL_TO_JSON = storyModelToCatch.id;
        Log.d("ID JE", URL_TO_JSON);

        // Screen size in pixels, used to resize the background, size the enlarged image and lay
        // out the chat adapter.
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        final int screenWidth = size.x;
        final int screenHeight = size.y;

        final LinearLayoutManager llm = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
        listViewChatHolder.setLayoutManager(llm);

        // Marked "third" so the onResume that follows onCreate doesn't open the popup a second
        // time; onCreate decides on it itself below.
        lastState = "third";

        getImageFromServer =new GetImageFromServer(getApplicationContext());
        getImageFromServer.placeImageInImageViewStory(imageViewAllScreen,storyModelToCatch.image);
        // Kept in a field because Picasso holds Target objects weakly; a local would be collected
        // before the bitmap arrives and the background would never be set.
        target = new Target() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                mainBackground.setBackground(new BitmapDrawable(getApplicationContext().getResources(), bitmap));
            }

            @Override
            public void onBitmapFailed(Drawable errorDrawable) {
            }

            @Override
            public void onPrepareLoad(Drawable placeHolderDrawable) {
            }
        };
        Picasso.with(getApplicationContext())
                .load(R.drawable.smsstorybgr)
                .resize(screenWidth, screenHeight)
                .centerInside()
                .placeholder(R.drawable.smsstorybgr).into(target);

        textViewTopHolderTitle.setText(storyModelToCatch.title);

        // Must run before the adapter is built at the end of onCreate, because it replaces
        // sentMessages and currentMessage with the saved ones.
        loadProgressOfStory();

        // Returns at once; the script is filled later on the UI thread.
        getDataFromServerJSon();
        // The intro popup opens here only while the tutorial is unfinished.
        if(firstEnterInGame==0) {
            popupOverlay.show(getSupportFragmentManager(), "asd");
        }
        setProgressBarWdith();

        // Callbacks the chat adapter uses for answer choices and images. selectedText carries the
        // chosen answer from setSelectedText to showHideMainButton(true).
        SimpleComand simpleComand = new SimpleComand() {
            String selectedText = null;

            @Override
            public void showHideMainButton(boolean show) {
                if (show) {
                    // A show request without a chosen answer changes nothing.
                    if(selectedText == null ){
                        return;
                    }
                    // replace the question bubble with the chosen answer
                    sentMessages.remove(sentMessages.get(sentMessages.size()-1));
                    // The cursor was moved to the answer's entry by setSelectedText. Example:
                    // question at 10, cursor 11, textSizeOfRemovedQuestione 1 and textToEscape 2
                    // give cursor 12 and escape 13; entry 12 replaces the question, the cursor
                    // ends at 13, and the next tap skips 13 and shows 14.
                    String position = finalChatModeljson.get(currentMessage).position ;
                    String name = finalChatModeljson.get(currentMessage).name ;
                    String color = finalChatModeljson.get(currentMessage).color ;
                    String message= finalChatModeljson.get(currentMessage).message ;
                    sentMessages.add(new FinalChatModel(name, color, message,position,null));

                    mainButtonTap.setVisibility(View.VISIBLE);

                    // An answer entry may itself end a chapter; this repeats the chapter-end
                    // handling of sendMessageToAdapter, with no interstitial.
                    if (name.equals("$")) {
                        currentChapterPlaying++;
                        buttonConfirmChapter.setText(finalChatModeljson.get(currentMessage).message);
                        overlayHolder.setVisibility(View.VISIBLE);
                        bottomHolder.setVisibility(View.GONE);
                    }
                    // Moving past the last chapter clamps the count, e.g. the third "$" of three
                    // chapters gives 4, which becomes 3, and the button then reads FINISHED.
                    if (currentChapterPlaying > totalNumberOfChapters) {
                        currentChapterPlaying = totalNumberOfChapters;
                        mainButtonTap.setText("FINISHED");
                        firstEnterInGame++;
                    }
                    chatAdapter.notifyItemInserted(currentMessage);
                    // The full refresh also redraws the last row, whose item was swapped rather
                    // than added.
                    chatAdapter.notifyDataSetChanged();
                    listViewChatHolder.smoothScrollToPosition(chatAdapter.getItemCount());

                    // Cleared so a repeated show request can't append the answer twice.
                    selectedText = null;
                    currentMessage++;
                } else {
                    // Hiding only changes the button; script state is untouched.
                    mainButtonTap.setVisibility(View.GONE);
                }
            }

            @Override
            public void setSelectedText(String selectedText,int textSizeOfRemovedQuestione,int textToEscape) {
                this.selectedText = selectedText;
                // The escape index is measured from the cursor before it is moved by the next
                // line.
                textToEscapeInMainArray = currentMessage+textToEscape;
                currentMessage += textSizeOfRemovedQuestione;
                setProgressBarWdith();
            }

            @Override
            public void setBigPicture(String url) {
                relativeLayoutForBigImage.setVisibility(View.VISIBLE);
                getImageFromServer.BiggImage(bigImage, url, screenWidth, screenHeight);
                // The tap button stays hidden until the enlarged image is tapped away, so no
                // message can be revealed behind it.
                mainButtonTap.setVisibility(View.INVISIBLE);
            }
        };

        imageButtonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Leaving goes through onDestroy, which saves progress.
                finish();
            }
        });

        bigImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                relativeLayoutForBigImage.setVisibility(View.GONE);
                mainButtonTap.setVisibility(View.VISIBLE);
            }
        });
        // Built with the list loaded from preferences; every later add or remove on sentMessages
        // is what the notify calls describe.
        chatAdapter = new ListViewRecycleAdapterForChat(GamePlay.this, sentMessages, screenWidth, simpleComand);
        listViewChatHolder.setAdapter(chatAdapter);
        listViewChatHolder.smoothScrollToPosition(currentMessage);
        // Fills the overlay text with the chapter number as loaded.
        PopulateEndOfChapterOverLay();
        InitMainButtonTap();

    }

    /**
     * Reveals the next script entry. After a bounds check it passes over an "@" entry at the
     * cursor and the one index marked by an answer, checks bounds again, appends the entry and
     * runs chapter-end handling; the cursor then moves one past it. Example: cursor 5 with entry 5
     * named "@" shows entry 6 and leaves the cursor at 7.
     */
    private void sendMessageToAdapter() {
        if (currentMessage >= finalChatModeljson.size()) {
            return;
        }
        // One "@" entry at the cursor is passed over per call.
        if(finalChatModeljson.get(currentMessage).name.equals("@")){
            currentMessage++;
        }
        if(currentMessage ==textToEscapeInMainArray ){
            currentMessage++;
            // Cleared after the one skip so later passes don't skip it again.
            textToEscapeInMainArray=0;
        }
        // A step over the last entry leaves nothing to show.
        if (currentMessage >= finalChatModeljson.size()) {
            return;
        }

        sentMessages.add(finalChatModeljson.get(currentMessage));

        // "$" marks the end of a chapter
        if (finalChatModeljson.get(currentMessage).name.equals("$")) {
            currentChapterPlaying++;
            // No ad is loaded during the tutorial. The flag lets onPause recognise the pause the
            // ad causes.
            if(!(firstEnterInGame == 0)){
                adMobInterstitial.LoadInterstitial();
                showingInterstitial=true;
            }
            buttonConfirmChapter.setText(finalChatModeljson.get(currentMessage).message);
            // The overlay stays up and the tap area hidden until the confirm button is tapped.
            overlayHolder.setVisibility(View.VISIBLE);
            bottomHolder.setVisibility(View.GONE);
        }
        if (currentChapterPlaying > totalNumberOfChapters) {
            currentChapterPlaying = totalNumberOfChapters;
            mainButtonTap.setText("FINISHED");
            firstEnterInGame++;
        }

        // The label uses the chapter count stored in the story model, not the count parsed from
        // the JSON.
        textViewChapterNumber.setText("Chapter " + currentChapterPlaying + " of " + storyModelToCatch.chapters);

        // The item is announced at its place in the chat list, which skipped entries make
        // smaller than the cursor.
        chatAdapter.notifyItemInserted(sentMessages.size() - 1);
        listViewChatHolder.smoothScrollToPosition(chatAdapter.getItemCount());
        currentMessage++;
        // Cleared so that routine saves keep a trailing question; loadProgressOfStory then removes
        // it and steps the cursor back.
        isItQuestionLast =false;
        // Saved after every reveal, so progress survives any exit.
        saveProgressOfStory();
        setProgressBarWdith();

    }

    /**
     * Short tap reveals one entry or stops auto mode; long press starts auto mode. The button's
     * text doubles as the mode flag.
     */
    private void InitMainButtonTap() {
        mainButtonTap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // When the story is finished, a tap reopens the overlay; it also falls through to
                // the send below, which returns at once when the cursor is at the end.
                if (mainButtonTap.getText().equals("FINISHED")) {
                    overlayHolder.setVisibility(View.VISIBLE);
                    bottomHolder.setVisibility(View.GONE);
                }
                // A tap during auto mode only switches back to manual; the loop stops at its next
                // tick because canAutoSendMessage is false.
                if (mainButtonTap.getText().equals("AUTO TAP X2")) {
                    mainButtonTap.setText("TAP");
                    mainButtonTap.setTextColor(Color.WHITE);
                    mainButtonTap.setBackgroundResource(R.drawable.main_tap_button_for_game_play);
                    canAutoSendMessage = false;
                } else {

                    // Disabled for 200 ms so a double tap reveals one entry, not two.
                    mainButtonTap.setEnabled(false);
                    sendMessageToAdapter();
                    mainButtonTap.postDelayed(new Runnable(){
                        @Override
                        public void run(){
                            mainButtonTap.setEnabled(true);
                        }
                    },200);
                }
            }
        });

        // Returns true so the long press isn't also handled as a click.
        mainButtonTap.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                mainButtonTap.setText("AUTO TAP X2");
                mainButtonTap.setTextColor(Color.parseColor("#ffff00"));
                mainButtonTap.setBackgroundResource(0);
                canAutoSendMessage = true;
                // A loop from an earlier long press is dropped, so only one sends.
                if (handler != null) {
                    handler.removeCallbacksAndMessages(null);
                }
                handler = new Handler();
                skipStopCheck=true;
                // First tick after 10 ms, then every 2.5 s while auto mode lasts.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // auto tap stops at questions, chapter ends and images
                        if(  currentMessage>0 && (finalChatModeljson.get(currentMessage-1).name.equals("?")
                                ||
                              finalChatModeljson.get(currentMessage-1).name.equals("$")
                              ||
                              checkIsItImage(finalChatModeljson.get(currentMessage-1).message)
                              )
                                                 && !skipStopCheck ) {
                            canAutoSendMessage =false;
                            mainButtonTap.setText("TAP");
                            mainButtonTap.setTextColor(Color.WHITE);
                            mainButtonTap.setBackgroundResource(R.drawable.main_tap_button_for_game_play);
                        }
                        if (canAutoSendMessage) {
                            sendMessageToAdapter();
                            // Example: a tick reveals entry 7, a "?", so skipStopCheck becomes
                            // false; 2.5 s later the cursor is 8, entry 7 matches, and auto mode
                            // stops before sending.
                            if(currentMessage>0 && (finalChatModeljson.get(currentMessage-1).name.equals("?")
                               ||
                                finalChatModeljson.get(currentMessage-1).name.equals("$")
                               ||
                                checkIsItImage(finalChatModeljson.get(currentMessage-1).message)
                                )) {
                                skipStopCheck=false;
                            }
                            // Rescheduling itself keeps the loop going; each tick sends one entry.
                            if (getApplicationContext() != null) {
                                handler.postDelayed(this, 2500);
                            }
                        }
                    }
                }, 10);
                return true;
            }
        });
    }

    /**
     * An image message is any text of 3 or more characters containing "![", e.g. "![a" gives true;
     * null, empty and shorter texts give false.
     */
    private boolean checkIsItImage(String message) {
        if(message== null ||
           message.equals("") ||
           message.length() < 3
          )
        {
            return false;
        }

        if(message.contains("![")){
            return true;
        }

        return false;
    }



    /**
     * Downloads and parses the story on a background thread, then hands the parsed entries and
     * the chapter count to the UI thread in one step, so a tap never reads them half written.
     * A story that can't be fetched leaves the chat empty.
     */
    private void getDataFromServerJSon() {
        Thread thread = new Thread() {
            @Override
            public void run() {
                // A failed fetch returns before the hand-off, so the script stays empty and the
                // chapter count stays as it was.
                resultString = GetDataFromServerJSon.executeGET(URL_TO_JSON);
                if (resultString == null) {
                    return;
                }
                // Parsed into locals and published only through runOnUiThread, so UI code never
                // sees a partly filled list.
                final ArrayList<FinalChatModel> chats = new ArrayList<>();
                // A one-element array lets the later Runnable read a value assigned after it is
                // declared, which a plain local couldn't do.
                final int[] chapters = {totalNumberOfChapters};
                try {
                    JSONObject reader = new JSONObject(resultString);
                    // Expected shape: a root "chapters" array whose objects each hold a "chats"
                    // array.
                    JSONArray helpArray = reader.getJSONArray("chapters");
                    // total number of chapters in the story
                    chapters[0] = helpArray.length();
                    for (int i = 0; i < helpArray.length(); i++) {
                        // Chats of all chapters go into one flat list, so the cursor and any
                        // answer offsets count across chapter borders.
                        JSONArray jsonArray = helpArray.getJSONObject(i).getJSONArray("chats");
                        for (int j = 0; j < jsonArray.length(); j++) {
                            JSONObject chat = (JSONObject) jsonArray.get(j);
                            // "name" is required; a chat without it throws and ends parsing. The
                            // other fields default to "".
                            String name = chat.getString("name");
                            String color = chat.has("color") ? chat.getString("color") : "";
                            String message = chat.has("message") ? chat.getString("message") : "";
                            String position = chat.has("position") ? chat.getString("position") : "";
                            QuestionModel questionModel = null;

                            // "answers" requires "jumps" beside it, otherwise the JSONException
                            // ends parsing. The two arrays are sized independently of each other.
                            if (chat.has("answers")) {
                                JSONArray answers = chat.getJSONArray("answers");
                                JSONArray jumps = chat.getJSONArray("jumps");
                                String[] answerArray = new String[answers.length()];
                                int[] jumpsArray = new int[jumps.length()];

                                for (int k = 0; k < answers.length(); k++) {
                                    answerArray[k] = answers.getString(k);
                                }

                                for (int k = 0; k < jumps.length(); k++) {
                                    jumpsArray[k] = jumps.getInt(k);
                                }

                                questionModel = new QuestionModel(answerArray, jumpsArray);

                            }

                            chats.add(new FinalChatModel(name, color, message, position, questionModel));
                        }
                    }
                    // A saved cursor at or past the end of the story means it is already finished.
                    if  (currentMessage >= chats.size()){
                        Log.d("KOLKO",currentMessage+ "  --- LISTA JE " +  chats.size());
                        runOnUiThread(new Runnable(){
                            public void run() {
                                mainButtonTap.setText("FINISHED");
                            }
                        });
                    }

                } catch (JSONException e) {
                    // On a parse error, the entries read before it are still handed over below,
                    // together with the chapter count set before the loop.
                    e.printStackTrace();
                }
                runOnUiThread(new Runnable(){
                    public void run() {
                        totalNumberOfChapters = chapters[0];
                        finalChatModeljson.addAll(chats);
                    }
                });
            }
        };
        thread.start();
    }

    private void setProgressBarWdith() {
        // Only logs the cursor against the script size.
        Log.d("currMess",currentMessage+"----"+finalChatModeljson.size());
    }


    /**
     * Restores the saved state from the preferences file named after the story title. The shown
     * list is stored as JSON under the title, the cursor under title+"key" and the chapter under
     * title+"currentChapter". The shared "Tutorials" file records whether the tutorial was
     * finished. It also wires the confirm and settings buttons.
     */
    private void loadProgressOfStory() {

        final String STORY_PROGRESS_KEY = storyModelToCatch.title + "key";
        final String STORY_TITLE = storyModelToCatch.title;
        final String STORY_CHAPTER_KEY = storyModelToCatch.title + "currentChapter";

        Gson gson = new Gson();
        shref = getSharedPreferences(STORY_TITLE, MODE_PRIVATE);
        shref2 =  getSharedPreferences("Tutorials", MODE_PRIVATE);
        String storyProgress = shref.getString(STORY_TITLE, "");
        currentChapterPlaying = shref.getInt(STORY_CHAPTER_KEY, 1);
        // With tutorials switched off globally, the player is treated as past the tutorial.
        if (GlobalConstants.shouldPlayTutorial) {
            firstEnterInGame = shref2.getInt("Tutorials", 0);
        }else{
            firstEnterInGame =1;
        }
        lastInGame = firstEnterInGame ;
        Type type = new TypeToken<ArrayList<FinalChatModel>>() {
        }.getType();
        // Gson gives null for the empty default, handled just below.
        sentMessages = gson.fromJson(storyProgress, type);

        if (sentMessages == null || sentMessages.isEmpty()) {
            sentMessages = new ArrayList<FinalChatModel>();
            // The static cursor is reset, or a value left by an earlier story would carry over.
            currentMessage = 0;
        } else {
            currentMessage = shref.getInt(STORY_PROGRESS_KEY, currentMessage);
            // A saved list ending with a chapter end restores the confirm button's text from that
            // entry.
            if(sentMessages.get(sentMessages.size() - 1).name.equals("$") ){
                Log.d("message",sentMessages.get(sentMessages.size() - 1).message);
                overlayHolder.setVisibility(View.INVISIBLE);
                bottomHolder.setVisibility(View.VISIBLE);
                buttonConfirmChapter.setText(sentMessages.get(sentMessages.size() - 1).message);
            }

            // an unanswered question is asked again
            if(sentMessages.get(sentMessages.size() - 1).name.equals("?") ){
                // Dropping the question and stepping the cursor back makes the next tap reveal the
                // same question again.
                sentMessages.remove(sentMessages.size()-1);
                currentMessage --;
            }
        }

        if(firstEnterInGame==0){
            // No back button during the tutorial; the confirm button is the only way out.
            imageButtonBack.setVisibility(View.INVISIBLE);
        }else{
            imageButtonBack.setVisibility(View.VISIBLE);
        }

        buttonConfirmChapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Finishing the tutorial's chapter end records it as done and returns to
                // MainActivity.
                if(lastInGame == 0){
                    firstEnterInGame=1;
                    shref2 = getSharedPreferences("Tutorials", MODE_PRIVATE);
                    editor2 = shref2.edit();
                    editor2.putInt("Tutorials", firstEnterInGame);
                    editor2.apply();
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(intent);
                    finish();
                }
                else{
                    if (currentMessage >= finalChatModeljson.size()) {
                        mainButtonTap.setText("FINISHED");
                        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                        // CLEAR_TOP with SINGLE_TOP returns to a MainActivity already in the task
                        // instead of stacking a new one.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                    } else {
                        // Mid-story, the confirm button just closes the overlay and returns to the
                        // chat.
                        overlayHolder.setVisibility(View.GONE);
                        bottomHolder.setVisibility(View.VISIBLE);
                        listViewChatHolder.smoothScrollToPosition(sentMessages.size() - 1);
                    }
                }
            }
        });

        imageViewSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settingsOverlay.show(getSupportFragmentManager(),"Fragment");
                // Opening settings always stops auto mode, so no message is revealed behind the
                // settings overlay.
                canAutoSendMessage = false;
                if (mainButtonTap.getText().equals("AUTO TAP X2")) {
                    mainButtonTap.setText("TAP");
                    mainButtonTap.setTextColor(Color.WHITE);
                    mainButtonTap.setBackgroundResource(R.drawable.main_tap_button_for_game_play);
                }
            }
        });
        Log.d("TITLE", storyModelToCatch.title + " ---   ----" + currentMessage);
        Log.d("firstEnterInGame",firstEnterInGame+"");

    }

    /**
     * Writes the shown list, cursor and chapter for this story. With nothing shown it returns
     * without writing, so any earlier save is kept.
     */
    private void saveProgressOfStory() {
        if(sentMessages.size()<1){
            return;
        }
        final String STORY_TITLE = storyModelToCatch.title;
        final String STORY_PROGRESS_KEY = storyModelToCatch.title + "key";
        final String STORY_CHAPTER_KEY = storyModelToCatch.title + "currentChapter";
        shref = getSharedPreferences(STORY_TITLE, MODE_PRIVATE);
        Gson gson = new Gson();

        // Only the save from onDestroy drops a trailing question, stepping the cursor back so it
        // is asked again next time.
        if( isItQuestionLast && sentMessages.get(sentMessages.size()-1).name.equals("?")) {
            sentMessages.remove(sentMessages.size()-1);
            currentMessage--;
        }

        String json = gson.toJson(sentMessages);
        editor = shref.edit();
        // The removal is applied on its own before the new values are written and applied
        // together.
        editor.remove(STORY_TITLE).apply();
        editor.putString(STORY_TITLE, json);
        editor.putInt(STORY_PROGRESS_KEY, currentMessage);
        editor.putInt(STORY_CHAPTER_KEY, currentChapterPlaying);
        editor.apply();
    }

    private void InitLayouts() {
        adMobInterstitial = new AdMobInterstitial(getApplicationContext(),false);
        listViewChatHolder = findViewById(R.id.listViewChatHolder);
        mainButtonTap = findViewById(R.id.mainButtonTap);
        relativeLayoutForBigImage = findViewById(R.id.bigImageHolderRelativeLayout);
        bigImage = findViewById(R.id.bigImage);
        imageButtonBack = findViewById(R.id.imageButtonBack);
        textViewTopHolderTitle = findViewById(R.id.textViewTopHolderTitle);
        mainBackground = findViewById(R.id.mainBackground);
        overlayHolder = findViewById(R.id.overlayHolder);
        bottomHolder = findViewById(R.id.bottomHolder);

        textViewDescription = findViewById(R.id.textViewDescription);
        textViewChapterNumber = findViewById(R.id.textViewChapterNumber);
        textViewBy = findViewById(R.id.textViewBy);
        textViewTitle = findViewById(R.id.textViewTitle);
        buttonConfirmChapter = findViewById(R.id.buttonConfirmChapter);

        imageViewAllScreen = findViewById(R.id.imageViewAllScreen);
        imageViewSettings = findViewById(R.id.imageViewSettings);

        // Backgrounds set in code, after each view is looked up above.
        textViewChapterNumber.setBackgroundResource(R.drawable.text_view_rounded_edge_story_chapter);
        buttonConfirmChapter.setBackgroundResource(R.drawable.tap_to_play_button);
    }

    private Target target;

    /**
     * Fills the overlay with the story's description, author and title, and the chapter line as it
     * stands when called.
     */
    private void PopulateEndOfChapterOverLay() {
        textViewDescription.setText(storyModelToCatch.description);
        textViewChapterNumber.setText("Chapter " + currentChapterPlaying+" of " + storyModelToCatch.chapters);
        textViewBy.setText(storyModelToCatch.by);
        textViewTitle.setText(storyModelToCatch.title);
    }

    @Override
    public void onBackPressed() {
        // Closes without confirmation; progress is saved in onDestroy.
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Marks this as the final save, so a question left unanswered is not stored as shown.
        isItQuestionLast=true;
        saveProgressOfStory();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState){
        super.onRestoreInstanceState(savedInstanceState);
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Auto mode never runs in the background; it is stopped and the button restored.
        canAutoSendMessage = false;
        if (mainButtonTap.getText().equals("AUTO TAP X2")) {
            mainButtonTap.setText("TAP");
            mainButtonTap.setTextColor(Color.WHITE);
            mainButtonTap.setBackgroundResource(R.drawable.main_tap_button_for_game_play);
        }
        // An interstitial shown at a chapter end causes a pause. Marking that as "third" keeps
        // onResume from opening the popup over the game again; the flag is then cleared, so a
        // later pause is not taken for the ad.
        if (showingInterstitial) {
            lastState = "third";
            showingInterstitial = false;
        } else {
            lastState = "notThird";
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Returning from an interstitial or from onCreate leaves the screen as it was.
        if (lastState.equals("third")) {
            return;
        } else {

            // The isAdded check keeps a second copy of the popup from being added.
            if (!popupOverlay.isAdded()) {
                popupOverlay.show(getSupportFragmentManager(), "asd");
            }
        }
    }
}
