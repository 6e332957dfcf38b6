/*
 * Shows a full-screen loading dialog while the app makes sure it holds a client key and token and
 * that the server accepts them. onCreateView reads both from the "MyPrefs" preferences and starts
 * a background registration when either is missing, and onActivityCreated loops a flip animation
 * on the logo. onResume cancels that loop, sizes the window, and starts a thread that waits for
 * any registration and then asks the server for a status code. checkInternetConnection uses that
 * code to either re-register or dismiss the dialog after a delay. The key, token, preference
 * editor and thread fields are shared between the UI thread and these background threads.
 */
package com.tallezo.smsstory_android.Popup;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallezo.smsstory_android.GlobalConstants;
import com.tallezo.smsstory_android.R;
import com.tallezo.smsstory_android.Register_And_Connections.GetDataFromServerJSon;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Objects;

public class PopupOverlay extends DialogFragment {
    private static final String urlForCheckingConnection = GlobalConstants.urlMe;
    private static final String urlForRegister = GlobalConstants.urlForRegister;
        /**
         * Taken from getActivity() in onActivityCreated; background threads use it to post work
         * back to the UI thread.
         */
        private Activity _callingActivity;
        private TextView textViewClientId;
        private TextView textViewCancelButton;
        private SharedPreferences.Editor editor;
        private SharedPreferences shref;
        private String key;
        private String token;
        /**
         * Result of the registration request: element 0 is the key and element 1 the token.
         */
        private ArrayList<String> keyAndToken;
        private ImageView imageViewLogo;
        public AnimatorSet set;
        private ImageView textViewLoading;

        int i =0;
        /**
         * Started on each onResume; it sends the current token, so it first joins threadRegister.
         */
        Thread threadCheckInternet;
        /**
         * Holds only the latest registration thread, because each registerUser call replaces it.
         */
        Thread threadRegister;

        /**
         * A null argument is ignored, so the previous activity stays stored.
         */
        public void SetCallingActivity( Activity callingActivity) {
            if(callingActivity != null) {
                _callingActivity = callingActivity;
            }
        }

        @Override
        public void onActivityCreated(@Nullable Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            SetCallingActivity(getActivity());

            // Must be loaded before onResume, whose stop() cancels this set; onActivityCreated
            // runs earlier in the lifecycle, so the set exists by then.
            set = (AnimatorSet) AnimatorInflater.loadAnimator(_callingActivity, R.animator.flip_animation);
            set.setTarget(imageViewLogo);
            // Restarting the set from its own end callback makes the flip loop forever; only
            // stop(), which cancels the set, breaks the loop: a cancel also calls onAnimationEnd,
            // which then doesn't restart it.
            AnimatorListenerAdapter animatorListenerAdapter = new AnimatorListenerAdapter() {
                boolean cancelled;

                @Override
                public void onAnimationCancel(Animator animation) {
                    cancelled = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (!cancelled) {
                        set.start(); // repeat flip animation.
                    }
                    cancelled = false;
                }
            };

            set.addListener(animatorListenerAdapter); // add listener to repeated flip animation
            start(); // call repeated flip animation.
        }

        @Nullable
        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.popup_overlay, container, false);

            textViewClientId = v.findViewById(R.id.textViewClientId);
            imageViewLogo = v.findViewById(R.id.imageViewLogo);
            textViewLoading = v.findViewById(R.id.textViewLoading);

            Log.d("UPALIO SE", "ON CREATE");
            // INVISIBLE hides the loading image but keeps its space in the layout.
            if(GlobalConstants.showImgOfApp) {
                textViewLoading.setVisibility(View.VISIBLE);
            }else{
                textViewLoading.setVisibility(View.INVISIBLE);
            }

            // Instantiate SharedPreferences
            shref = Objects.requireNonNull(getActivity()).getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
            // The editor is also used by the registration thread, which commits through it.
            editor = shref.edit();

            //Check keys or register
            if(shref.contains("clientKey")) {
                key = shref.getString("clientKey","");
            }else{
                key = "No key, register";
            }

            if(shref.contains("clientToken")) {
                token = shref.getString("clientToken","");
            }else {
                token = "No token, register";
            }

            // If key or token not found, registerUser
            if(key.equals("No key, register") ||
                    token.equals("No token, register")) {
                registerUser();
            }

            //Set textview clientId
            if(key.equals("No key, register")) {
                // Hidden until a registration succeeds; registerUser then sets the text and shows
                // the label after 1000 ms.
                textViewClientId.setVisibility(View.INVISIBLE);
            }else {
                textViewClientId.setText("user:" + GlobalConstants.nameOfApp + "-" + key);
            }

            return v;
        }


        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Full-screen black theme with no title bar.
            setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        }


        @Override
        public void onResume() {
            super.onResume();
                // Ends the flip loop started in onActivityCreated, because that callback runs
                // before onResume.
                stop();
                Log.d("UPALIO SE", "RESUME");

            DisplayMetrics metrics = new DisplayMetrics();
            Objects.requireNonNull(getActivity()).getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int screenHeight = metrics.heightPixels;
            int screenWidth = metrics.widthPixels;

            this.getDialog().show();
            // getWindow() can be null, so requireNonNull throws at once instead of failing later.
            Objects.requireNonNull(this.getDialog().getWindow()).setBackgroundDrawable(new ColorDrawable(Color.BLACK));

            // Stretch the dialog window over the whole screen.
            Objects.requireNonNull(this.getDialog().getWindow()).setLayout(screenWidth, screenHeight);

            // Only the text is refreshed; a label hidden in onCreateView stays hidden until
            // registration makes it visible.
            textViewClientId.setText("user:" + GlobalConstants.nameOfApp + "-" + key);

            threadCheckInternet = new Thread() {
                @Override
                public void run() {
                    try {
                        // Waits 500 ms before checking; an IOException or interrupt is only
                        // printed, and the dialog stays open.
                        sleep(500);
                        // A registration still under way is waited for, so the check sends its
                        // token and not the placeholder.
                        if (threadRegister != null) {
                            threadRegister.join();
                        }
                        checkInternetConnection();
                    } catch (IOException  | InterruptedException e) {
                        e.printStackTrace();

                    }
                }
            };

            threadCheckInternet.start();

            Log.d("kljuc", key);
        }

        /**
         * Posts to the register URL on a new thread, takes the first two list elements as key and
         * token, and stores them under "clientKey" and "clientToken". On the UI thread it then
         * schedules a label update at 1000 ms and a dismissal at 2000 ms. On an IOException
         * nothing is stored and nothing is scheduled, so this path leaves the dialog open.
         */
        private void registerUser() {

            Runnable myRun = new Runnable() {

                @Override
                public void run() {
                    try {
                        keyAndToken = GetDataFromServerJSon.executePost(urlForRegister);
                        key = keyAndToken.get(0);
                        token = keyAndToken.get(1);
                        editor.putString("clientKey", key);
                        editor.putString("clientToken", token);
                        // apply updates the in-memory preferences at once and writes to disk
                        // asynchronously.
                        editor.apply();

                        _callingActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Created inside runOnUiThread so the Handler binds to the main
                                // looper; one created on the background thread would have none.
                                Handler handler = new Handler();
                                Runnable delayrunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        textViewClientId.setText("user:" + GlobalConstants.nameOfApp + "-" + key);
                                        textViewClientId.setVisibility(View.VISIBLE);
                                    }
                                };
                                handler.postDelayed(delayrunnable, 1000);

                            }
                        });

                        _callingActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Handler handler = new Handler();
                                Runnable delayrunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        // After 2000 ms the fragment may already have lost its
                                        // dialog, so dismissal and cancelling the flip loop happen
                                        // only while it exists.
                                        if (getDialog() != null) {
                                            getDialog().dismiss();
                                            stop();
                                        }
                                    }
                                };
                                handler.postDelayed(delayrunnable, 2000);

                            }
                        });
                    }catch (IOException e) {
                        e.printStackTrace();

                    }


                }
            };

            threadRegister = new Thread(myRun);
            threadRegister.start();
        }

        @Override
        public void onPause() {
            super.onPause();
        }


        /**
         * Returns the server's HTTP status code for the token rather than a true/false result; the
         * call runs on the calling thread, here the check thread.
         */
        public int isOnline() throws IOException {
            int resCode = GetDataFromServerJSon.checkInternetConnection(urlForCheckingConnection, token);
            Log.d("TOKEN", "+++++++++++");

            return resCode;
        }

        /**
         * With code 200 and the placeholder key it registers; with 200 and a real key it dismisses
         * after 2000 ms. With 404 it shows a notice and registers anew, and with any other code it
         * registers only when no key exists. For example, a stored key answered with 404 replaces
         * that key with a newly registered one.
         */
        public void checkInternetConnection() throws IOException {
            int resCode = isOnline();

            Log.d("Internet", "-------------------------" + resCode);

            if(resCode == HttpURLConnection.HTTP_OK) {
                Log.d("Internet", "" + resCode);
                if(key.equals("No key, register")) {
                    registerUser();
                }else {
                    _callingActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Handler handler = new Handler();
                            Runnable delayrunnable = new Runnable() {
                                @Override
                                public void run() {
                                    if (getDialog() != null) {
                                        getDialog().dismiss();
                                    }
                                }
                            };
                            handler.postDelayed(delayrunnable, 2000);

                        }
                    });

                }
            }else if (resCode == HttpURLConnection.HTTP_NOT_FOUND) {
                _callingActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Handler handler = new Handler();
                        Runnable delayrunnable = new Runnable() {
                            @Override
                            public void run() {
                                textViewClientId.setText("user deleted from db, registering again");
                            }
                        };
                        // A zero delay still queues the text change behind work already pending on
                        // the UI thread.
                        handler.postDelayed(delayrunnable, 0);
                    }
                });
                registerUser();
            }else {
                if(key.equals("No key, register")) {
                    registerUser();
                }else {
                    Log.d("Error", "An Error has Occurred");
                }
            }
        }


    /**
     * Requires that onActivityCreated has already loaded set.
     */
    public void start() {
        set.start();
    }

    /**
     * Cancelling sends onAnimationCancel before onAnimationEnd, so the listener sees the flag and
     * does not restart.
     */
    public void stop() {
        set.cancel();
    }


    }
